/*
 * Dialog fragment base that shows FlashManager status popups while it is resumed and fits its
 * layout to large tablets. onResume adds it as a listener and unregisters the host's bus, and
 * onPause removes it and calls the host's notifyBusOnResume, so status messages reach only the
 * dialog on screen. On large tablets the dialog gets a fixed size and is closed with dismiss. On
 * other devices it uses the activity's toolbar and back stack.
 */
package app.ui.base2

import android.os.Bundle
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import app.activity.BaseActivity
import app.flash.FlashListener
import app.flash.FlashManager
import app.flash.FlashPopup
import app.flash.FlashStatus
import com.melvofen.android.R

abstract class BaseDialogFragment : DialogFragment(), FlashListener {

    /**
     * Resolved on first use, which is the addListener call in onResume.
     */
    private val manager by lazy { FlashManager.INSTANCE }
    protected var flashMessages: FlashPopup? = null

    val baseActivity: BaseActivity
        get() = requireActivity() as BaseActivity

    fun showFragment(fragment: DialogFragment, tag: String) {
        baseActivity.showDialogSafely(fragment, tag)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A new popup is built from the host activity in each onCreate.
        flashMessages = FlashPopup(requireActivity())
    }

    override fun onPause() {
        super.onPause()
        // Removal goes straight to the shared listeners collection, while adding goes through
        // manager.addListener.
        FlashManager.listeners.remove(this)
        (requireActivity() as? BaseActivity)?.notifyBusOnResume()
    }

    override fun onResume() {
        super.onResume()
        manager.addListener(this)
        (requireActivity() as? BaseActivity)?.unregisterBus()
    }

    override fun onStatusChanged(flashMessage: FlashStatus) {
        // view is null once the view is destroyed; in that case null is passed on as the root.
        flashMessages?.showStatus(this.view?.rootView, flashMessage)
    }

    fun dismissDialogOrBack() {
        when {
            // On large tablets the fragment is a real dialog; elsewhere it was pushed onto the
            // back stack, so popping it closes it.
            requireActivity().resources.getBoolean(R.bool.isLargeTablet) -> dismiss()
            else -> requireActivity().supportFragmentManager.popBackStack()
        }
    }

    fun setToolbarTitle(@StringRes title: Int) {
        if (resources.getBoolean(R.bool.isLargeTablet)) {
            // Converts 550 by 620 dp to pixels; at density 2.0 this gives 1100 by 1240.
            val width = (550 * requireContext().resources.displayMetrics.density).toInt()
            val height = (620 * requireContext().resources.displayMetrics.density).toInt()
            dialog?.window?.setLayout(width, height)
            dialog?.window?.setBackgroundDrawableResource(R.drawable.bg_light_top_popup)
        } else {
            // On other devices the title goes into the activity's toolbar, and the up button is
            // turned on.
            val toolbar: Toolbar? = activity?.findViewById(R.id.toolbar_actionbar)
            toolbar?.findViewById<TextView>(R.id.text_actionbar_title)?.setText(title)
            (activity as? AppCompatActivity)?.supportActionBar?.setHomeButtonEnabled(true)
            (activity as? AppCompatActivity)?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
    }

    fun setHomeButtonsEnabled(isEnabled: Boolean) {
        // Leaves at once when the host has no action bar.
        if (baseActivity.supportActionBar == null) return
        baseActivity.supportActionBar?.setHomeButtonEnabled(isEnabled)
        baseActivity.supportActionBar?.setDisplayHomeAsUpEnabled(isEnabled)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Lets subclasses release view references after super has run.
        onViewDestroyed()
    }

    protected open fun onViewDestroyed() {
        // do nothing
    }
}

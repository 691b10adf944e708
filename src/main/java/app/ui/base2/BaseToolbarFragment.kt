/*
 * Fragment base for screens that use the host BaseActivity's toolbar. It sets the title, shows or
 * hides the toolbar and turns the home and up buttons on or off, and it inherits permission
 * handling from BasePermissionFragment.
 */
package app.ui.base2

import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import app.activity.BaseActivity
import com.melvofen.android.R

abstract class BaseToolbarFragment : BasePermissionFragment() {

    /**
     * The cast throws ClassCastException if the host is not a BaseActivity.
     */
    val baseActivity: BaseActivity
        get() = requireActivity() as BaseActivity

    protected fun setToolbarTitle(@StringRes title: Int) {
        val toolbar: Toolbar? = baseActivity.findViewById(R.id.toolbar_actionbar)
        // Does nothing if the layout has no toolbar or title view.
        toolbar?.findViewById<TextView>(R.id.text_actionbar_title)?.setText(title)
    }

    protected fun setToolbarVisible(visible: Boolean) {
        // The !! needs the toolbar to exist. GONE also frees the space the toolbar took up.
        baseActivity.findViewById<Toolbar>(R.id.toolbar_actionbar)!!.visibility =
            if (visible) View.VISIBLE else View.GONE
    }

    fun setHomeButtonsEnabled(isEnabled: Boolean) {
        if (baseActivity.supportActionBar == null) {
            return
        }
        baseActivity.supportActionBar?.setHomeButtonEnabled(isEnabled)
        baseActivity.supportActionBar?.setDisplayHomeAsUpEnabled(isEnabled)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Calls the hook again after this class's own cleanup; the override below keeps it empty.
        onViewDestroyed()
    }

    override fun onViewDestroyed() {
        // do nothing
    }
}

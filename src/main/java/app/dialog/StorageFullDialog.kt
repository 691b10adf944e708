/*
 * Shows a non-cancelable dialog whose message is one of two string resources, chosen by
 * StorageUtils.supportsLargeBlocks, fading in when started and fading out before it closes itself.
 * If that check throws NoStorageException, the error is reported and logged and the layout's own
 * text stays. The dialog is closed either by the OK button or by a delayed post made in show, and
 * both go through fadeOutAndDismiss, which dismisses only after its 750 ms alpha animation ends.
 * rootView is set in onCreateView and read by onStart and fadeOutAndDismiss, so both depend on the
 * view having been created.
 */
package app.dialog

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.melvofen.android.R
import com.melvofen.android.utils.Logger
import com.melvofen.android.utils.StorageUtils
import reporting.ErrorReporter

class StorageFullDialog : DialogFragment() {
    lateinit var rootView: View
    /**
     * Any exception from dismissing is caught and logged at level 6, so a timed or animated
     * dismiss that arrives after the fragment has left its activity does not propagate.
     */
    override fun dismissAllowingStateLoss() {
        try {
            super.dismissAllowingStateLoss()
        } catch (e: Exception) {
            Logger.log(6, this.javaClass.simpleName, "Looks like we tried to close dialog but it was de-attached from activity")
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Window features are requested here, before the view is returned and attached, because
        // requestFeature must precede setting the content. Turning off cancel and outside touches
        // leaves the OK button and the timer as the only ways to close the dialog.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog!!.window!!.requestFeature(Window.FEATURE_PROGRESS)
        dialog!!.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog!!.setCancelable(false)
        dialog!!.setCanceledOnTouchOutside(false)
        rootView = inflater.inflate(R.layout.fragment_twogb, null)
        val message: TextView = rootView.findViewById(R.id.title)!!
        try {
            val context: Context = requireContext()
            val text = if (StorageUtils.supportsLargeBlocks(context)) {
                getString(R.string.max_file_size_reached_4gb)
            } else {
                getString(R.string.max_file_size_reached)
            }
            message.text = text
        } catch (ex: StorageUtils.NoStorageException) {
            ErrorReporter.report(ex, "error", null)
            Logger.log(6, this.javaClass.simpleName, "Storage unavailable: ${ex.message}")
        }
        rootView.findViewById<View>(R.id.buttonOk)!!.setOnClickListener {
            fadeOutAndDismiss(this@StorageFullDialog)
        }
        return rootView
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the fade-in also replays if the dialog is stopped and started
        // again.
        val fadeIn = ObjectAnimator.ofFloat(rootView, "alpha", 0f, 1f)
        fadeIn.duration = 750
        fadeIn.interpolator = AccelerateDecelerateInterpolator()
        fadeIn.start()
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            super.show(manager, tag)
            // The no-argument Handler binds to the calling thread's looper, so show must be called
            // on a thread that has one, such as the main thread. If super.show throws, nothing is
            // scheduled and the exception is only logged. If OK was pressed first, the posted call
            // still runs after 4000 ms and reaches the guarded dismissAllowingStateLoss.
            val handler = Handler()
            handler.postDelayed({ fadeOutAndDismiss(this@StorageFullDialog) }, FADE_OUT_AFTER_BASE)
        } catch (e: Exception) {
            Logger.log(6, this.javaClass.simpleName, "Looks like we tried to show this dialog after onSaveInstanceState")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private val FADE_OUT_AFTER_BASE = 4000L

        @JvmStatic
        fun fadeOutAndDismiss(fragment: StorageFullDialog) {
            // The animation starts from an explicit alpha of 1, so calling this during the fade-in
            // makes the view jump back to fully visible before fading.
            val fadeOut = ObjectAnimator.ofFloat(fragment.rootView, "alpha", 1f, 0f)
            fadeOut.duration = 750
            fadeOut.interpolator = AccelerateDecelerateInterpolator()
            fadeOut.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                // Only an animation that completes dismisses the dialog; onAnimationCancel just
                // removes the listeners, so a cancelled fade leaves the dialog open.
                override fun onAnimationEnd(animation: Animator) {
                    animation.removeAllListeners()
                    fragment.dismissAllowingStateLoss()
                }

                override fun onAnimationCancel(animation: Animator) {
                    animation.removeAllListeners()
                }

                override fun onAnimationRepeat(animation: Animator) {}
            })
            fadeOut.start()
        }
    }
}

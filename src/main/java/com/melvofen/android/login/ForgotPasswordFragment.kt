/*
 * Shows one email field for requesting a password reset and sends the request when the keyboard's
 * send action or the reset button fires. Both triggers run requestPasswordReset. It checks the
 * address, and on bad input it shakes the field and reopens the keyboard. Otherwise it puts the
 * shared LoginController into RESET_PASSWORD mode and enqueues the API call. The result goes to
 * the controller through ResetPasswordCallback, not back to this fragment.
 */
package com.melvofen.android.login

import android.content.Context
import android.os.Bundle
import android.util.Pair
import android.util.Patterns
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import app.api.callback.ResetPasswordCallback
import app.api.callback.MelvofenCloudApiHelper
import app.login.EmptyActionModeCallback
import app.ui.base2.BaseToolbarFragment
import com.melvofen.android.R
import com.melvofen.android.MelvofenCapture
import reporting.ErrorReporter
import java.security.NoSuchAlgorithmException

class ForgotPasswordFragment : BaseToolbarFragment() {
  /**
   * Application context taken when the fragment is constructed, so loading the animation and the
   * input method service do not need an attached activity.
   */
  private val context: Context = MelvofenCapture.instance.applicationContext


  private lateinit var emailField: EditText

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The instance survives configuration changes but its view is rebuilt, so onViewCreated
    // assigns emailField and the listeners again each time.
    setRetainInstance(true)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.forgot_password_fragment, container, false)
  }

  override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
    super.onViewCreated(rootView, savedInstanceState)

    val resetButton = rootView.findViewById<View>(R.id.tv_reset_password)!!
    emailField = rootView.findViewById<EditText>(R.id.et_email)!!

    emailField.setCustomSelectionActionModeCallback(selectionCallback)
    emailField.setOnEditorActionListener( object: TextView.OnEditorActionListener {
      override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
          requestPasswordReset(this@ForgotPasswordFragment)
          return true
        }
        return false
      }

    })
    resetButton.setOnClickListener(object: View.OnClickListener {
      override fun onClick(view: View?) {
        requestPasswordReset(this@ForgotPasswordFragment)
      }
    })
    // Closing uses the activity's back handling; once the fragment is detached the click does
    // nothing.
    rootView.findViewById<View>(R.id.iv_close)!!.setOnClickListener(object: View.OnClickListener {
      override fun onClick(view: View?) {
        var activity = getActivity()
        if (activity != null) {
          activity.onBackPressed()
        }
      }
    })
  }

  override fun onViewDestroyed() {
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  private val selectionCallback = EmptyActionModeCallback()

  private fun requestPasswordReset(fragment: ForgotPasswordFragment) {
    var emailString = fragment.emailField.getText().toString()


    var doNext = true
    if (!Patterns.EMAIL_ADDRESS.matcher(emailString).matches() || emailString.startsWith(".")) {
      fragment.emailField.startAnimation(AnimationUtils.loadAnimation(fragment.context, R.anim.shake_horizontal))
      fragment.emailField.requestFocus()
      (fragment.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(fragment.emailField, 1)
      doNext = false
    }
    if (doNext) {
      val email = fragment.emailField.getText().toString()
      val requestedParameters = MelvofenCloudApiHelper.LoginRequest()
      requestedParameters.email = email
 
      val controller = LoginController.INSTANCE
      // The controller enters reset mode before the parameters are built, so a failure in building
      // them still reaches it through onError.
      controller.startLogin(LoginController.LoginMode.RESET_PASSWORD)

      val api = MelvofenCloudApiHelper.createApi(fragment.context, null);
      val params: Pair<MutableMap<String, String>, String>
      try {
        // Building can throw when the hashing algorithm is unavailable; the error is reported,
        // handed to the controller, and nothing is sent.
        params = requestedParameters.buildParams()
      } catch (e: NoSuchAlgorithmException) {
        ErrorReporter.report(e, null, null)
        controller.onError(e);
        return
      }
      api.resetPassword(params.first, params.second).enqueue(ResetPasswordCallback(controller))
    }
  }
}

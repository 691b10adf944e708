/*
 * Presents email and password login, plus optional Google sign-in and a link to the password reset
 * screen, configured by extras on the hosting activity's intent. attemptLogin checks the fields
 * and shakes the first bad one. If both pass, it starts a LOGIN flow on the shared LoginController
 * and asks for a salt. LoginCallback then receives the controller, the full request and the API
 * object. An ID token passed in the intent survives configuration changes, is sent with the login
 * and changes the button text.
 */
package com.melvofen.android.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import api.LoginCallback
import app.api.callback.MelvofenCloudApiHelper
import app.capture.internal.LogConcat
import app.login.AbstractAuthenticationActivity
import app.login.EmptyActionModeCallback
import app.login.FocusElevationListener
import app.login.GoogleAuthenticator
import app.ui.base2.BaseToolbarFragment
import com.melvofen.android.R
import com.melvofen.android.MelvofenCapture
import reporting.ErrorReporter
import com.melvofen.android.utils.TimeClient
import java.security.NoSuchAlgorithmException

class LoginFragment : BaseToolbarFragment() {
  private val context: Context = MelvofenCapture.instance.applicationContext

  private lateinit var emailField: EditText
  private lateinit var passwordField: EditText

  /**
   * Read from the activity intent in onCreate; it stays null when the extra is absent, and the
   * login is then a plain email and password one.
   */
  private var prefillToken: String? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    prefillToken = activity?.run {
      intent?.run {
        getStringExtra(AbstractAuthenticationActivity.ID_TOKEN_EXTRA)
      }
    }
    setRetainInstance(true)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.login_fragment, container, false)
  }

  override fun onResume() {
    super.onResume()
    // onResume runs after onViewCreated, so emailField is already set here; the field is focused
    // each time the screen resumes unless it already has focus.
    if (!emailField.hasFocus()) {
      emailField.requestFocus();
    }
  }

  override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
    super.onViewCreated(rootView, savedInstanceState)

    val loginButton = rootView.findViewById<TextView>(R.id.tv_login)!!
    val googleLoginText = rootView.findViewById<TextView>(R.id.tv_log_in_with_google)!!
    val orDivider = rootView.findViewById<View>(R.id.or_divider)!!
    val googleIcon = rootView.findViewById<ImageView>(R.id.iv_google_icon)!!
    emailField = rootView.findViewById<EditText>(R.id.et_email)!!
    passwordField = rootView.findViewById<EditText>(R.id.et_password)!!

    passwordField.setOnEditorActionListener(object: TextView.OnEditorActionListener {
      override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Done on the password keyboard submits, the same as tapping the login button; other
        // actions fall through to default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          attemptLogin(this@LoginFragment)
          return true
        }
        return false
      }

    })
    passwordField.setCustomSelectionActionModeCallback(selectionCallback)
    emailField.setCustomSelectionActionModeCallback(selectionCallback)
    loginButton.setOnClickListener(object: View.OnClickListener {
      override fun onClick(view: View?) {
        attemptLogin(this@LoginFragment)
      }
    })
    if (prefillToken != null) {
      loginButton.setText(R.string.login_and_connect)
    }
    rootView.findViewById<View>(R.id.iv_close)!!.setOnClickListener(object: View.OnClickListener {
      override fun onClick(view: View?) {
        var activity = getActivity()
        if (activity != null) {
          activity.onBackPressed()
        }
      }
    })

    // The value is false when there is no activity, no intent or no extra; the Google text,
    // divider and icon are then all hidden together.
    val includeGoogle = activity?.run {
      intent?.run {
        getBooleanExtra(AbstractAuthenticationActivity.INCLUDE_GOOGLE_OPTION_EXTRA, false)
      }
    } ?: false
    googleLoginText.visibility = if (includeGoogle) View.VISIBLE else View.GONE
    orDivider.visibility = if (includeGoogle) View.VISIBLE else View.GONE
    googleLoginText.setOnClickListener(GoogleLoginClickListener)
    googleIcon.visibility = googleLoginText.visibility
    rootView.findViewById<View>(R.id.tv_forgot_password)!!.setOnClickListener(object: View.OnClickListener {
      override fun onClick(view: View?) {
        // Focus moves to the root view, off the input fields, before the reset screen is opened.
        rootView.requestFocus()
        activity?.run {
          startActivity(Intent(this, ForgotPasswordActivity::class.java))
        }
      }
    })

    emailField.setOnFocusChangeListener(FocusElevationListener())
    passwordField.setOnFocusChangeListener(FocusElevationListener())
  }

  override fun onViewDestroyed() {
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  private val selectionCallback = EmptyActionModeCallback()

  /**
   * Animates, focuses and requests the keyboard for the given view; a null view is ignored.
   * Internal, so other code in the module can call it.
   */
  internal fun shakeView(view: View?) {
    if (view != null) {
      view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake_horizontal))
      view.requestFocus()
      (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(view, 1)
    }
  }

  private fun attemptLogin(fragment: LoginFragment) {
    var emailString = fragment.emailField.getText().toString()
    var passwordString = fragment.passwordField.getText()

    var doLogin = true
    // The email rule is checked first and the password check is an else branch, so each attempt
    // shakes only one field; the password is checked only for being empty.
    if (!Patterns.EMAIL_ADDRESS.matcher(emailString).matches() || emailString.startsWith(".")) {
      doLogin = false
      fragment.shakeView(fragment.emailField)
    } else if (passwordString.length == 0) {
      doLogin = false
      fragment.shakeView(passwordField)
    }
    if (doLogin) {
      val context = fragment.context
      val requestedParameters = MelvofenCloudApiHelper.LoginRequest()
      requestedParameters.email = fragment.emailField.getText().toString()
      requestedParameters.password = fragment.passwordField.getText().toString()
      // Null unless the activity was started with an ID token.
      requestedParameters.idToken = prefillToken


      val controller = LoginController.INSTANCE
      controller.startLogin(LoginController.LoginMode.LOGIN)

      val api = MelvofenCloudApiHelper.createApi(context, null)
      // the login request is signed over the email and the client id
      val params = HashMap<String, String>()
      params.put("email", requestedParameters.email!!)
      params.put("client_id", MelvofenCloudApiHelper.clientId)
      val signature: String
      try {
        // If the hashing algorithm is missing, the error is reported and passed to the controller,
        // which is already in LOGIN mode, and no request is sent.
        signature = MelvofenCloudApiHelper.signParams(params)
      } catch (e: NoSuchAlgorithmException) {
        ErrorReporter.report(e, null, null)
        controller.onError(e)
        return
      }
      // The password is not part of this first request; it reaches LoginCallback inside
      // requestedParameters, along with the controller and the API.
      api.getSalt(params, signature).enqueue(LoginCallback(controller, requestedParameters, api))
    }
  }
  
  /**
   * One shared listener object; a click does nothing while GoogleAuthenticator has no view.
   */
  private object GoogleLoginClickListener: View.OnClickListener {
    override fun onClick(view: View?) {
      LogConcat.logConcatenated("loginWithGoogle, forceCreateIfMissing = ", false, 3, "GoogleAuthenticator")
      val host = GoogleAuthenticator.view
      if (host != null) {
        // The shared authenticator fields are cleared first. Then the form is shown and a time
        // request is enqueued, with its result going to GoogleAuthenticator.tokenCallback.
        GoogleAuthenticator.forceCreate = false
        GoogleAuthenticator.pendingApiToken = null
        GoogleAuthenticator.idToken = null
        host.showLoginForm()
        TimeClient.INSTANCE.fetchTime().enqueue(GoogleAuthenticator.tokenCallback)
      }
    }
  }
}

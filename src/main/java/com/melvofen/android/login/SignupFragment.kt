/*
 * Collects an email and password to create an account, and derives a first name from the part of
 * the email before the at sign. Its submit, keyboard and close handlers are separate classes built
 * with this fragment. attemptSignup is public, so code outside the class can start a signup. A
 * valid submission puts the shared LoginController into SIGNUP mode and passes the request to
 * MelvofenCloudApiHelper.login. The Google option uses a shared default listener and appears only
 * when the activity intent asks for it.
 */
package com.melvofen.android.login

import android.content.Context
import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.api.callback.MelvofenCloudApiHelper
import app.login.SignInListener
import app.login.DefaultGoogleLoginClickListener
import app.login.AbstractAuthenticationActivity
import app.login.EmptyActionModeCallback
import app.login.FocusElevationListener
import app.login.SignupBackClickListener
import app.login.SignupEditorActionListener
import app.login.SignupSubmitClickListener
import app.ui.base2.BaseToolbarFragment
import com.melvofen.android.R
import com.melvofen.android.MelvofenCapture

class SignupFragment : BaseToolbarFragment() {
  private val context: Context = MelvofenCapture.instance.applicationContext

  private lateinit var emailField: EditText
  private lateinit var passwordField: EditText

  override fun onAttach(activity: Context) {
    // Attaching fails with an exception, before super.onAttach runs, unless the host implements
    // SignInListener.
    if (activity !is SignInListener) {
      throw RuntimeException("This fragment needs Activity that implements IBackButtonDisableable");
    }
    super.onAttach(activity)
  }
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Retained across configuration changes; the view and the lateinit fields are rebuilt in
    // onViewCreated each time.
    setRetainInstance(true)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.signup_fragment, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    val signUpButton = view.findViewById<TextView>(R.id.tv_sign_up)!!
    val googleSignupText = view.findViewById<TextView>(R.id.tv_sign_up_with_google)!!
    val orDivider = view.findViewById<View>(R.id.or_divider)!!
    val googleIcon = view.findViewById<ImageView>(R.id.iv_google_icon)!!
    emailField = view.findViewById<EditText>(R.id.et_email)!!
    passwordField = view.findViewById<EditText>(R.id.et_password)!!

    passwordField.setOnEditorActionListener(SignupEditorActionListener(this))
    passwordField.setCustomSelectionActionModeCallback(selectionCallback);
    emailField.setCustomSelectionActionModeCallback(selectionCallback);
    signUpButton.setOnClickListener(SignupSubmitClickListener(this))
    view.findViewById<View>(R.id.iv_close)!!.setOnClickListener(SignupBackClickListener(this))


    // The value is false when there is no activity, no intent or no extra, which hides the Google
    // text, divider and icon.
    val includeGoogle = activity?.run {
      intent?.run {
        getBooleanExtra(AbstractAuthenticationActivity.INCLUDE_GOOGLE_OPTION_EXTRA, false)
      }
    } ?: false
    googleSignupText.visibility = if (includeGoogle) View.VISIBLE else View.GONE
    orDivider.visibility = if (includeGoogle) View.VISIBLE else View.GONE
    googleSignupText.setOnClickListener(DefaultGoogleLoginClickListener.INSTANCE);
    googleIcon.visibility = googleSignupText.visibility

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
   * Animates, focuses and requests the keyboard for the view; a null view is ignored. Internal, so
   * other code in the module can call it.
   */
  internal fun shakeView(view: View?) {
    if (view != null) {
      view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake_horizontal))
      view.requestFocus()
      (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(view, 1)
    }

  }

  fun attemptSignup() {
    var emailString = emailField.getText().toString()
    var passwordString = passwordField.getText()

    var doSignup = true
    // The email rule comes first and the password check is an else branch, so only the first
    // failing field shakes; the password only has to be non-empty.
    if (!Patterns.EMAIL_ADDRESS.matcher(emailString).matches() || emailString.startsWith(".")) {
      doSignup = false
      shakeView(emailField)
    } else if (passwordString.length == 0) {
      doSignup = false
      shakeView(passwordField)
    }
    if (doSignup) {
      val email = emailField.getText().toString()
      val index = email.indexOf("@")
      val firstName = email.substring(0, index);

      val context = this.context
      val requestedParameters = MelvofenCloudApiHelper.LoginRequest()
      requestedParameters.email = email;
      requestedParameters.firstName = firstName;
      requestedParameters.password = passwordField.getText().toString();


      val controller = LoginController.INSTANCE
      // The controller enters SIGNUP mode before the request is handed off.
      controller.startLogin(LoginController.LoginMode.SIGNUP)

      // Building, signing and sending the request happen inside MelvofenCloudApiHelper.login, with
      // the controller passed along for the result.
      MelvofenCloudApiHelper.login(context, requestedParameters, controller)
    }
  }
}

/*
 * Collects an email for single sign-on, checks it, and starts an SSO redirect login. The IME send
 * action and the submit button both call submitEmail. An invalid address shakes the field and
 * reopens the keyboard. A valid one puts LoginController into SSO redirect mode, builds request
 * parameters and enqueues an API call whose result goes to LoginCallback. The submit label follows
 * a stored login-over-signup preference.
 */
package com.melvofen.android.login.sso

import android.content.Context
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import api.LoginCallback
import app.api.callback.MelvofenCloudApiHelper
import app.login.AccountHelper
import app.login.EmptyActionModeCallback
import app.ui.base2.BaseToolbarFragment
import com.melvofen.android.R
import com.melvofen.android.login.LoginController
import reporting.ErrorReporter
import java.security.NoSuchAlgorithmException

class LoginSSOFragment: BaseToolbarFragment() {
    private val selectionCallback = EmptyActionModeCallback()
    private lateinit var emailField: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this fragment instance across configuration changes such as rotation instead of
        // recreating it.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.login_sso_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val submitButton = view.findViewById<TextView>(R.id.tv_log_in_with_sso)!!

        emailField = view.findViewById(R.id.et_email)!!
        emailField.setCustomSelectionActionModeCallback(selectionCallback)
        // Returning true consumes the send action; any other IME action returns false and falls
        // through to default handling.
        emailField.setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                submitEmail()
                true
            } else {
                false
            }
        })

        submitButton.setOnClickListener {
            submitEmail()
        }

        // The close icon goes through the activity's back handling and does nothing while the
        // fragment is detached.
        view.findViewById<View>(R.id.iv_close)!!
                .setOnClickListener { activity?.onBackPressed() }

        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        // With no stored value the default is false, so the button reads sign up until the
        // preference is true.
        val preferLoginOverSignup = preferences.getBoolean(AccountHelper.PREFER_LOGIN_OVER_SIGNUP_KEY, false)
        submitButton.setText(if (preferLoginOverSignup) R.string.sign_in else R.string.sign_up)
    }

    private fun submitEmail() {
        val email = emailField.text.toString()
        // The platform pattern alone accepts an address ending in a dot, so that case is rejected
        // separately; an empty field fails the pattern.
        val emailValid = Patterns.EMAIL_ADDRESS.matcher(email).matches() && !email.endsWith(".");
        if (!emailValid) {
            // Without a context the feedback is skipped, and since emailValid is false nothing
            // else happens either.
            context?.let {
                emailField.startAnimation(AnimationUtils.loadAnimation(it, R.anim.shake_horizontal))
                emailField.requestFocus()
                val keyboard = it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                keyboard.showSoftInput(emailField, InputMethodManager.SHOW_IMPLICIT)
            }
        }

        if (emailValid) {
            // Without an activity no LoginCallback can be built, so a valid address is dropped and
            // no request is made.
            val activity = activity ?: return
            context?.applicationContext?.let { context ->
                val params = MelvofenCloudApiHelper.LoginRequest().apply {
                    this.email = emailField.text.toString()
                }
                // The controller enters SSO redirect mode before the request is built; the same
                // instance later gets either the build error or, through LoginCallback, the
                // response.
                LoginController.INSTANCE.startLogin(LoginController.LoginMode.SSO_GET_REDIRECT)
                MelvofenCloudApiHelper.createApi(context, null).let {
                    try {
                        // buildParams yields a pair whose first and second parts become the two
                        // arguments of loginWithSso, and it may throw NoSuchAlgorithmException.
                        val paramNonce = params.buildParams()
                        it.loginWithSso(paramNonce.first, paramNonce.second)
                    } catch (e: NoSuchAlgorithmException) {
                        ErrorReporter.report(e, null, null)
                        LoginController.INSTANCE.onError(e)
                        // This returns from submitEmail itself, so the enqueue below is skipped
                        // and no request is sent.
                        return
                    }
                }.enqueue(LoginCallback(activity, LoginController.INSTANCE))
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewDestroyed() {
    }
}

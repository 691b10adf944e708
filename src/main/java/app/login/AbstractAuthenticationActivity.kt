/*
 * Base class for login screens that serves as the bound view of both LoginController and
 * GoogleAuthenticator: it shows and hides a progress dialog, shows error dialogs, and moves on to
 * a profile fetch, a cloud login or LoginActivity. In onResume it binds itself to both objects and
 * replays any event they stored while no view was bound; onPause clears both bindings, so events
 * in between are held until the next resume. Signup builds a LoginRequest whose email is read from
 * the id token's JWT payload and sends it with LoginController.INSTANCE as callback.
 */
package app.login

import android.content.Intent
import android.content.IntentSender
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.Base64
import android.util.Log
import androidx.fragment.app.DialogFragment
import app.activity.BaseActivity
import app.api.callback.MelvofenCloudApiHelper
import app.dialog2.ConfirmDialogFragment
import app.dialog2.ProgressDialogFragment
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.GoogleApiAvailability
import com.melvofen.android.R
import com.melvofen.android.MelvofenCapture
import com.melvofen.android.login.LoginActivity
import com.melvofen.android.login.LoginController
import com.melvofen.android.utils.Logger
import java.nio.charset.StandardCharsets
import org.json.JSONObject

abstract class AbstractAuthenticationActivity : BaseActivity(), SignInListener, AuthCallbacksHandler
{

	// region CONSTANTS

	companion object
	{
		// Extra key read by the opened LoginActivity; showMessage always sets it to false.
		@JvmField
		val INCLUDE_GOOGLE_OPTION_EXTRA = AbstractAuthenticationActivity::class.java.simpleName + "_INCLUDE_GOOGLE_OPTION"
		// Extra key under which showMessage hands the id token, possibly null, to LoginActivity.
		@JvmField
		val ID_TOKEN_EXTRA = AbstractAuthenticationActivity::class.java.simpleName + "ID_TOKEN_EXTRA"
	}

	// endregion

	// region Variables

	private val TAG = AbstractAuthenticationActivity::class.java.simpleName

	// endregion

	// region Implementation AuthCallbacks

	override fun showLoginForm()
	{
		Logger.log(Log.DEBUG, TAG, "onStartedBackgroundOperation")

		// Despite the method name, this shows a progress dialog; its tag lets hideProgress find it
		// again.
		val dialog = ProgressDialogFragment()
		showDialogSafely(dialog, ProgressDialogFragment.TAG)
	}

	override fun hideProgress()
	{
		Logger.log(Log.DEBUG, TAG, "onFinishedBackgroundOperation")

		// Null when no progress dialog is showing, so hideProgress is then a no-op.
		val fragment = supportFragmentManager.findFragmentByTag(ProgressDialogFragment.TAG) as DialogFragment?
		fragment?.dismiss()
	}

	override fun proceedWithProfile(melvofenToken: String)
	{
		Logger.log(Log.DEBUG, TAG, "onProceedObtainingUserProfile")

		// The shared mode is set before the fetch starts, with LoginController.INSTANCE passed as
		// its callback.
		LoginController.mode = LoginController.LoginMode.LOGIN
		AccountHelper.INSTANCE.fetchProfile(melvofenToken, LoginController.INSTANCE)
	}

	override fun showError(message: String?, title: String?)
	{
		Logger.log(Log.DEBUG, TAG, "onUnrecoverableError")

		// A null title or message falls back to a string resource, and confirming the dialog signs
		// the user out of Google.
		val dialog = ConfirmDialogFragment.ConfirmDialogBuilder()
			.setTitle(title ?: getString(R.string.general_google_auth_error_title))
			.setMessage(message ?: getString(R.string.general_google_auth_error_message))
			.setPositiveButton(R.string.ok)
			.setPositiveCallback(GoogleSignOutAction)
			.build()
		showDialogSafely(dialog, ConfirmDialogFragment.TAG)
	}

	override fun showMessage(idToken: String?)
	{
		Logger.log(Log.DEBUG, TAG, "onProceedWithLoginAndConnect")

		// This activity finishes before LoginActivity starts, which opens with the token and the
		// Google option turned off.
		finish()

		val intent = Intent(this, LoginActivity::class.java)
		intent.putExtra(ID_TOKEN_EXTRA, idToken)
		intent.putExtra(INCLUDE_GOOGLE_OPTION_EXTRA, false)
		startActivity(intent)
	}

	override fun onSignupReady(idToken: String?, firstName: String?, lastName: String?)
	{
		Logger.log(Log.DEBUG, TAG, "onProceedWithSignup, firstName = " + firstName + ", lastName = " + lastName)

		// The email is read from the payload part of the JWT id token
		val email = if (idToken != null)
		{
			// A JWT is header.payload.signature, so "aaa.bbb.ccc" splits into three parts and
			// parts[1] is the payload; a token with no dot leaves one part, parts[1] throws, and
			// the catch yields an empty email.
			val parts = idToken.split("\\.".toRegex())
			try
			{
				// The payload is URL-safe Base64 of UTF-8 JSON; getString throws if there is no
				// "email" key, which is also caught.
				JSONObject(String(Base64.decode(parts[1], Base64.URL_SAFE), StandardCharsets.UTF_8)).getString("email")
			}
			catch (e: Exception)
			{
				Logger.log(Log.ERROR, "Utils.obtainEmailFromToken()", "Cannot obtain email from token: " + e.message)
				// The null is turned into "" by the elvis operator, so email is never null.
				null
			} ?: ""
		}
		else
		{
			""
		}

		val request = MelvofenCloudApiHelper.LoginRequest().apply {
			this.email = email
			this.idToken = idToken
			this.firstName = firstName
			this.lastName = lastName
		}

		LoginController.mode = LoginController.LoginMode.LOGIN
		MelvofenCloudApiHelper.login(this, request, LoginController.INSTANCE)
	}

	override fun signUp(idToken: String?, firstName: String?, lastName: String?)
	{
		onSignupReady(idToken, firstName, lastName)
	}

	override fun loginAndConnect(idToken: String?)
	{
		showMessage(idToken)
	}

	// endregion

	// region Overriden Activity Methods

	override fun onCreate(savedInstanceState: Bundle?)
	{
		super.onCreate(savedInstanceState)
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
		registered = true

		// Phones are locked to portrait, while tablets keep free rotation.
		if (!resources.getBoolean(R.bool.isTablet))
		{
			requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
		}
	}

	override fun onResume()
	{
		// Binding comes first so that the replayed calls below reach this activity.
		LoginController.loginView = this

		// Only the flag matching the current isLoading value is consumed; the other one stays set.
		if (LoginController.isLoading)
		{
			if (LoginController.pendingShowLoading)
			{
				LoginController.pendingShowLoading = false
				showLoginForm()
			}
		}
		else
		{
			if (LoginController.pendingHideLoading)
			{
				LoginController.pendingHideLoading = false
				hideProgress()
			}
		}
		// The stored dialog is shown once and then cleared.
		LoginController.pendingDialog?.let {
			showDialogSafely(it, ConfirmDialogFragment.TAG)
			LoginController.pendingDialog = null
		}
		if (LoginController.pendingNavigate)
		{
			LoginController.pendingNavigate = false
			LoginController.INSTANCE.navigateAfterLogin()
		}

		Logger.log(Log.DEBUG, "GoogleAuthenticator", "setClient " + this)
		// The authenticator view is bound before the replay so that each branch finds a client.
		GoogleAuthenticator.view = this

		// Deliver an authenticator event that arrived while no client was bound
		when (GoogleAuthenticator.pendingState)
		{
			// Each branch resets pendingState to 0 before acting, so a stored event is delivered
			// once. State 1 replays a stored connection failure.
			1 ->
			{
				GoogleAuthenticator.pendingState = 0
				val connectionResult = GoogleAuthenticator.pendingConnectionResult!!
				Logger.log(Log.DEBUG, "GoogleAuthenticator", "onConnectionFailed " + connectionResult)
				val client = GoogleAuthenticator.view
				if (client != null)
				{
					// isResolving is set before the resolution launches, so a second resume does
					// not start another one.
					if (!GoogleAuthenticator.isResolving)
					{
						if (connectionResult.hasResolution())
						{
							try
							{
								Logger.log(Log.DEBUG, "GoogleAuthenticator", "connectionResult.hasResolution()")
								GoogleAuthenticator.isResolving = true
								connectionResult.startResolutionForResult(client.getHostActivity(), 33)
							}
							catch (e: IntentSender.SendIntentException)
							{
								Logger.log(Log.ERROR, "GoogleAuthenticator", "Could not resolve ConnectionResult." + e.message)
								client.hideProgress()
								client.showError("Could not resolve ConnectionResult." + e.message, null)
							}
						}
						else
						{
							// With no resolution, progress is hidden and the Google Play services
							// error text for the code is shown.
							val errorCode = connectionResult.errorCode
							Logger.log(Log.DEBUG, "GoogleAuthenticator", "connectionResult no resolution(). Error Code = " + errorCode)
							client.hideProgress()
							client.showError(GoogleApiAvailability.getInstance().getErrorString(errorCode), null)
						}
					}
				}
				else
				{
					GoogleAuthenticator.pendingState = 1
					GoogleAuthenticator.pendingConnectionResult = connectionResult
				}
			}
			// States 2 to 7 forward the stored cancel, error, token or intent to the matching
			// GoogleAuthenticator handler.
			2 ->
			{
				GoogleAuthenticator.pendingState = 0
				GoogleAuthenticator.INSTANCE.onCancel(null)
			}
			3 ->
			{
				GoogleAuthenticator.pendingState = 0
				GoogleAuthenticator.INSTANCE.handleInternetCheckResult(GoogleAuthenticator.pendingError)
			}
			4 ->
			{
				GoogleAuthenticator.pendingState = 0
				GoogleAuthenticator.INSTANCE.startSignIn()
			}
			5 ->
			{
				GoogleAuthenticator.pendingState = 0
				GoogleAuthenticator.INSTANCE.handleApiToken(GoogleAuthenticator.pendingApiToken)
			}
			6 ->
			{
				GoogleAuthenticator.pendingState = 0
				GoogleAuthenticator.INSTANCE.handleSignInFailure(GoogleAuthenticator.pendingError)
			}
			7 ->
			{
				GoogleAuthenticator.pendingState = 0
				GoogleAuthenticator.INSTANCE.handleSignInResult(GoogleAuthenticator.pendingSignInIntent)
			}
		}
		// The base onResume runs only after all pending events have been replayed.
		super.onResume()
	}

	override fun onPause()
	{
		super.onPause()
		LoginController.loginView = null
		Logger.log(Log.DEBUG, "GoogleAuthenticator", "unbindClient ")
		// From here until the next onResume, authenticator events have no view and are held in its
		// pending fields.
		GoogleAuthenticator.view = null
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
	{
		super.onActivityResult(requestCode, resultCode, data)
		Logger.log(Log.DEBUG, "AbstractAuthenticationActivity", "onActivityResult:" + requestCode + ":" + resultCode + ":" + data)
		// Google sign-in request
		if (requestCode == 22)
			// data may be null and is passed on unchecked.
			GoogleAuthenticator.INSTANCE.handleSignInResult(data)
	}

	override fun onBackPressed()
	{
		super.onBackPressed()
	}

	// endregion

	// region onGoogleSignOutAction

	private val GoogleSignOutAction: () -> Unit = {
		val mGoogleSignInClient = GoogleSignIn.getClient(MelvofenCapture.getInstance(),
			GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().requestProfile().requestIdToken(MelvofenCapture.getInstance().getString(R.string.SERVER_OAUTH_CLIENT_ID)).build())
		mGoogleSignInClient.signOut()
	}

	// endregion

	override fun getHostActivity(): BaseActivity
	{
		// GoogleAuthenticator uses this activity to launch connection resolution.
		return this
	}

}

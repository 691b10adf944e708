package melremex

import android.content.Intent
import android.content.SharedPreferences
import app.login.AccountHelper
import com.melvofen.android.MelvofenCapture
import com.melvofen.android.splashscreen.StartActivity
import com.melvofen.android.utils.Logger
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Auto sign-out ("Sign out after 24 hours"). While the setting is on and a user is signed in,
 * BaseActivity.onPause stores the pause time under [KEY_LAST_PAUSE]; every resume calls
 * [resetTimer], which signs the user out when the app was left for 24 hours or more, and
 * otherwise restarts a 24-hour timer that signs out if the app stays untouched that long.
 */
@OptIn(DelicateCoroutinesApi::class)
object MelreMexManager {
    const val TAG = "MelreMexManager"
    const val KEY_LAST_PAUSE = "melreMexLastPauseTime"
    const val TIMEOUT_MILLIS = 24L * 60 * 60 * 1000

    /** The same preferences MelreMexSettings (the profile switch) writes. */
    @JvmField
    val sharedPreferences: SharedPreferences = MelreMexSettings.sharedPreferences

    /** Mirrors the "melreMex" preference, kept current by [settingListener]. */
    @JvmField
    var enabled: Boolean = MelreMexSettings.melreMexEnabled == true

    /** Whether a user was signed in at the last [resetTimer]; null before the first one. */
    @JvmField
    var signedIn: Boolean? = null

    /** Set when the timer has fired and a sign-out is under way. */
    var initialized = false

    private var timer: Job? = null

    // Held here: SharedPreferences keeps its listeners only weakly.
    private val settingListener = SharedPreferences.OnSharedPreferenceChangeListener { prefs, key ->
        if (key == MelreMexSettings.KEY_ENABLED) {
            enabled = prefs.getBoolean(key, false)
            if (!enabled) {
                prefs.edit().remove(KEY_LAST_PAUSE).apply()
            }
            resetTimer()
        }
    }

    init {
        sharedPreferences.registerOnSharedPreferenceChangeListener(settingListener)
    }

    /** True when the setting is on and the app was last paused 24 hours or more before [now]. */
    @JvmStatic
    fun sessionExpired(now: Long): Boolean {
        if (!enabled) return false
        val lastPause = sharedPreferences.getLong(KEY_LAST_PAUSE, 0L)
        return lastPause > 0L && now - lastPause >= TIMEOUT_MILLIS
    }

    /** Called on every activity resume (main thread). */
    fun resetTimer() {
        timer?.cancel()
        timer = null
        val loggedIn = AccountHelper.INSTANCE.isLoggedIn()
        signedIn = loggedIn
        if (!enabled || !loggedIn) return
        val delayMillis = if (sessionExpired(System.currentTimeMillis())) 0L else TIMEOUT_MILLIS
        timer = GlobalScope.launch {
            delay(delayMillis)
            initCoroutine()
        }
    }

    /**
     * Main thread: signs out and starts the app afresh from the splash, which, signed out, opens
     * the introduction above the main screen.
     */
    internal fun signOut() {
        timer = null
        sharedPreferences.edit().remove(KEY_LAST_PAUSE).apply()
        if (!AccountHelper.INSTANCE.isLoggedIn()) {
            signedIn = false
            initialized = false
            return
        }
        Logger.log(3, TAG, "signing out after 24 hours")
        val context = MelvofenCapture.getInstance()
        AccountHelper.INSTANCE.logout(context)
        signedIn = false
        initialized = false
        context.startActivity(
            Intent(context, StartActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
    }
}

package app.apiurl

import android.app.Activity
import android.content.Intent
import com.melvofen.android.splashscreen.StartActivity
import kotlinx.coroutines.delay

/**
 * Restarts the app from the start screen after a short delay.
 */
suspend fun ApiUrlView.triggerRebirth(activity: Activity?) {
    delay(500)
    // Nothing restarts if no activity was given.
    if (activity == null)
        return
    val intent = Intent(context, StartActivity::class.java)
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    activity.startActivity(intent)
    activity.finish()
    // The process is ended so the new task starts with fresh in-memory state.
    Runtime.getRuntime().exit(0)
}

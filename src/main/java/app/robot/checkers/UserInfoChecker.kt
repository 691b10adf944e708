/*
 * Reports login state, app version and, when logged in, account details, and raises a warning when
 * Play reports an app update as available. check() starts the update lookup on the main thread,
 * waits a fixed three seconds, and then builds the result from whatever the lookup delivered by
 * then. If the lookup has not answered, the result is built without update info. buildResult()
 * chooses the status and assembles the JSON for both paths.
 */
package app.robot.checkers

import android.content.Context
import app.login.AccountHelper
import app.network.check.CheckStatus
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.tasks.TaskExecutors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.json.JSONObject

class UserInfoChecker(val context: Context) : HealthChecker(context) {

    private val userIdKey = "userID"
    private val userEmailKey = "userEmail"
    private val serviceLevelKey = "serviceLevel"
    private val userLoggedKey = "userLogged"
    private val userNameKey = "userName"
    private val userFullNameKey = "userFullName"
    private val appVersionKey = "appVersion"
    private val timeoutMillis = 3000L // 3 seconds

    override suspend fun check(): Pair<CheckStatus, JSONObject?> {
        return withContext(Dispatchers.Main) {
            // This is written by the success listener and read after the delay; both run on the
            // main thread.
            var result: Pair<CheckStatus, JSONObject?>? = null
            AppUpdateManagerFactory.create(context).appUpdateInfo
                .addOnSuccessListener(TaskExecutors.MAIN_THREAD) { updateInfo ->
                    if (result == null) {
                        result = buildResult(updateInfo.updateAvailability())
                    }
                }

            // Give the update check a fixed time, then report without update info
            delay(timeoutMillis)

            // The wait always lasts the full timeout, even when the answer arrives sooner.
            return@withContext result ?: buildResult(null)
        }
    }

    private fun buildResult(updateAvailability: Int?): Pair<CheckStatus, JSONObject?> {
        val status: CheckStatus

        // Only UPDATE_AVAILABLE gives a warning; null and every other availability value count as
        // ok.
        if (updateAvailability == null || updateAvailability != UpdateAvailability.UPDATE_AVAILABLE) {
            status = CheckStatus.ok
        } else {
            status = CheckStatus.warning
        }

        val infoJson = JSONObject()
        infoJson.put(userLoggedKey, AccountHelper.INSTANCE.isLoggedIn())
        // The version is a fixed string, not read from the installed package.
        infoJson.put(appVersionKey, "9.6.2")
        if (AccountHelper.INSTANCE.isLoggedIn()) {
            infoJson.put(userIdKey, AccountHelper.INSTANCE.getSession().getRemoteId())
            infoJson.put(userEmailKey, AccountHelper.INSTANCE.getSession().getEmail())
            infoJson.put(serviceLevelKey, AccountHelper.INSTANCE.getSession().user?.serviceLevelName)
            infoJson.put(userNameKey, AccountHelper.INSTANCE.getSession().getFirstName())
            // A null first or last name appears here as the text "null".
            infoJson.put(userFullNameKey, "${AccountHelper.INSTANCE.getSession().getFirstName()} ${AccountHelper.INSTANCE.getSession().getLastName()}")
        }

        val state = when (status) {
            CheckStatus.ok -> "success"
            CheckStatus.warning -> "warning"
            CheckStatus.error -> "error"
            else -> null
        }

        val resultJson = JSONObject()
        resultJson.put("name", "User info")
        resultJson.put("info", infoJson)
        if (state != null) {
            resultJson.put("state", state)
        }

        return status to resultJson
    }
}

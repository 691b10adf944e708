/*
 * Base for a suspending check whose result pairs a CheckStatus with an optional JSONObject.
 */
package app.robot.checkers

import android.content.Context
import app.network.check.CheckStatus
import org.json.JSONException
import org.json.JSONObject

abstract class HealthChecker(context: Context) {

    /**
     * Implementations may throw JSONException, and the JSONObject in the result may be null.
     */
    @Throws(JSONException::class)
    abstract suspend fun check(): Pair<CheckStatus, JSONObject?>
}

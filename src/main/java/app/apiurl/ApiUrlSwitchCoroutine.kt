package app.apiurl

import android.app.Activity
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * The block ApiUrlSwitchTask launches once the new URL is stored and the account is reset: it
 * restarts the app from the start screen (triggerRebirth).
 */
class ApiUrlSwitchCoroutine(
    private val view: ApiUrlView,
    private val activity: Activity?,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        view.triggerRebirth(activity)
    }
}

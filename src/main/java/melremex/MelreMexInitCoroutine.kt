/*
 * Flags the manager initialized, then suspends while signOut runs on the main thread.
 */
package melremex

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MelreMexManager.initCoroutine() {
    initialized = true
    withContext(Dispatchers.Main) {
        signOut()
    }
}

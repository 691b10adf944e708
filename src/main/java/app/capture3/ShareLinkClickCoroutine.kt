/*
 * Sets canShare on the fragment one second after launch, unless the returned Job is cancelled
 * first.
 */
package app.capture3

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

fun ShareLinkFragment.enableShareAfterDelay(scope: CoroutineScope): Job = scope.launch {
    delay(1000)
    canShare = true
}

package app.dialogs

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlin.coroutines.Continuation

/**
 * Coroutine body RegionUpdateProgressDialog launches in its activity's lifecycle scope: it waits
 * for the dismiss timeout, then closes the dialog, which reports DECT_UPDATED while still attached.
 * The dialog dismisses with state loss allowed, because the delay may end after the host has saved
 * its state. [completion] mirrors a compiled suspend lambda's constructor; callers pass null.
 */
class DismissTimerCoroutine(
    private val dialog: RegionUpdateProgressDialog,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        delay(RegionUpdateProgressDialog.TIMEOUT_MILLIS)
        dialog.onDismissRequested()
    }
}

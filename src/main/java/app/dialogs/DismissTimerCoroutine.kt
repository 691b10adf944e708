package app.dialogs

import com.melvofen.android.DectRegionController
import com.melvofen.android.MelvofenCapture
import kotlinx.coroutines.delay

/**
 * Waits for the dismiss timeout, then dismisses the dialog and reports the DECT update.
 */
suspend fun UpdatingDectRegionDialogFragment.startDismissTimer() {
    delay(UpdatingDectRegionDialogFragment.TIMEOUT_MILLIS)
    // State loss is allowed because the delay may end after the host has saved its state.
    dismissAllowingStateLoss()
    MelvofenCapture.instance.dectRegionManager.dispatchEvent(
        DectRegionController.Event(
            DectRegionController.EventType.DECT_UPDATED
        )
    )
}

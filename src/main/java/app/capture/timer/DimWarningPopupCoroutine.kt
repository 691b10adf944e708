/*
 * Suspends for timeoutMs, then hides the host's dim warning layout.
 */
package app.capture.timer

import android.view.View
import kotlinx.coroutines.delay

suspend fun CaptureDialogManager.dimWarningPopup() {
    delay(timeoutMs)
    host.layoutDimWarning.visibility = View.GONE
}

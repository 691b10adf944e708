/*
 * Opens the app at appUrl, either at once when the capture state already fits, or after switching
 * the shared audio capture settings to remote mode and waiting briefly.
 */
package app.livestream

import androidx.fragment.app.FragmentActivity
import com.melvofen.android.CaptureMode
import com.melvofen.android.MelvofenCapture
import com.melvofen.android.utils.AppLauncher
import app.device.monitor.DeviceEventHandler
import app.dialog2.ConfirmDialogFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.capture.internal.LogConcat
import kotlinx.coroutines.Dispatchers
import device.transport.ConnectionType

class LiveStreamAppManager {

    var appUrl: String? = null
    var aoaMode: Boolean? = null

    val captureSettings = MelvofenCapture.getInstance().audioConfigManager
    var launchHelper: ConfirmDialogFragment? = null

    fun startLaunchingApp(activity: FragmentActivity, isAoaMode: Boolean) {
        LogConcat.logConcatenated(
            "startLaunchingApp, aoaMode = ",
            isAoaMode,
            3,
            LivestreamWarningFragment.TAG
        )

        // With no URL set, nothing is launched and no setting changes.
        val url = appUrl ?: return

        val isClassroom = captureSettings.audioConfiguration == CaptureMode.CLASSROOM
        val connectionType = DeviceEventHandler.currentDevice.usbTransport?.connectionType


        // Launch at once only if the AOA request matches the live transport and the mode isn't
        // classroom; no USB transport counts as non-AOA, so isAoaMode=false then matches.
        if (isAoaMode == (connectionType == ConnectionType.AOA) && !isClassroom) {
            AppLauncher.openAppOrStore(activity, url)
            return
        }

        val targetMode = CaptureMode.REMOTE
        captureSettings.enabled = isAoaMode
        captureSettings.setAudioConfiguration(targetMode)

        // The launch waits 500 ms on the main dispatcher; this scope isn't cancelled with the
        // activity.
        CoroutineScope(Dispatchers.Main).launch {
            delay(500)
            AppLauncher.openAppOrStore(activity, url)
        }
    }
}

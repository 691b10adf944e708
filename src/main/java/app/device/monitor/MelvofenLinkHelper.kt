/*
 * Derives link update state from DeviceStateStore live data and shows the link prompt and update
 * dialogs on the activity held in activityRef. pendingUpdateCount is recomputed from signal and
 * batteryLevel, and updateNeeded from recording and mute. Computing the count can also set
 * updateInProgress and show the update dialog. startLinkUpdate dismisses the prompt, shows the
 * progress dialog, then 200 ms later loads embedded firmware into the current device's
 * linkDectUpdater. Every dialog method silently does nothing until activityRef holds a live
 * activity.
 */
package app.device.monitor

import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import app.activity.BaseActivity
import app.devicestate.DeviceStateStore
import app.devicestate.MelvofenLinkInfo
import app.dialog2.LinkDialogFragment
import app.firmware.FirmwareKeeper
import app.firmware.FirmwareType
import app.firmware.LinkUpdateDialog
import app.firmware.LinkUpdateDialogFragment
import com.melvofen.android.MelvofenCapture
import com.melvofen.android.utils.DevicePrefs
import com.melvofen.android.utils.Logger
import kotlinx.coroutines.delay
import kotlinx.coroutines.Job
import java.lang.ref.WeakReference

/**
 * Tracks the state of the link and drives its firmware update dialogs.
 */
object MelvofenLinkHelper {

    /**
     * Weak, so this singleton does not keep a finished activity alive; once it is cleared, dialog
     * calls become no-ops.
     */
    var activityRef = WeakReference<BaseActivity?>(null)

    // Whether a firmware update of the link is in progress
    var updateInProgress = false

    val linkStatus: LiveData<MelvofenLinkInfo> = DeviceStateStore.getInstance().linkState
    /**
     * showLinkPrompt only acts while this is false and sets it on its first call.
     */
    var linkCheckStarted = false
    var linkPending = false

    val pendingUpdateCount: LiveData<Int>
    val updateNeeded: LiveData<Boolean?>

    /**
     * MediatorLiveData only observes its sources while it has active observers, so both values
     * stay stale until something observes them.
     */
    init {
        // Recompute the pending update count when either level changes.
        val pendingUpdateCount = MediatorLiveData<Int>()
        pendingUpdateCount.addSource(
            DeviceStateStore.getInstance().signal
        ) { pendingUpdateCount.setValue(computeUpdateCount()) }
        pendingUpdateCount.addSource(
            DeviceStateStore.getInstance().batteryLevel
        ) { pendingUpdateCount.setValue(computeUpdateCount()) }
        this.pendingUpdateCount = pendingUpdateCount

        // Update dialog visibility if mute or record changes
        updateNeeded = MediatorLiveData<Boolean?>().also { result: MediatorLiveData<Boolean?> ->
            result.addSource(DeviceStateStore.getInstance().recording) { result.setValue(computeUpdateNeeded()) }
            result.addSource(DeviceStateStore.getInstance().mute) { result.setValue(computeUpdateNeeded()) }
        }
    }

    /**
     * Returns the level shown for the pending link update, or -1 when there is none to show.
     */
    private fun computeUpdateCount(): Int {
        // Any missing device, generation or link info yields -1.
        val activeDevice = DeviceStateStore.getInstance().state.value ?: return -1
        val activeGeneration = activeDevice.generation ?: return -1
        val linkInfo = DeviceStateStore.getInstance().linkState.value ?: return -1
        if (linkInfo.isConnected) {
            val linkBatteryLevel = DeviceStateStore.getInstance().batteryLevel.value ?: -1
            val deviceBatteryLevel = DeviceStateStore.getInstance().signal.value ?: -1

            // Continue an update when either level is above zero
            if (!updateInProgress && (linkBatteryLevel > 0 || deviceBatteryLevel > 0)) {
                Logger.log(Log.DEBUG, TAG, "continuing update")
                updateInProgress = true
                activityRef.get()?.supportFragmentManager?.let {
                    // Ensure the first LinkDialogFragment is no longer active
                    LinkDialogFragment.findDialog(it)?.dismiss()

                    // Re-instantiate an active LinkUpdateDialogFragment and display it
                    (LinkUpdateDialogFragment.find(it) ?: LinkUpdateDialogFragment())
                        .showIfNeeded(it)
                }
            }

            val linkFw = DeviceStateStore.getInstance().linkState.value?.fwVersion
            val linkOutdated = linkFw?.let {
                FirmwareKeeper.isStoredVersionNewer(linkFw, FirmwareType.LINK, activeGeneration.value)
            }
            val linkDectFw = DeviceStateStore.getInstance().linkState.value?.dectFwVersion
            val dectOutdated = linkDectFw?.let {
                FirmwareKeeper.isStoredVersionNewer(linkDectFw, FirmwareType.LINK_DECT, activeGeneration.value)
            } ?: true
            // A null link version gives null here and falls through to the DECT check, while a
            // null DECT version counts as outdated. Example: link current, DECT version unknown,
            // signal 30, so the result is 30.
            return when (linkOutdated) {
                true -> linkBatteryLevel
                else -> when (dectOutdated) {
                    true -> deviceBatteryLevel
                    else -> 0
                }
            }
        } else {
            // -1 means there is no update count
            return -1
        }
    }

    /**
     * Three-state result: false when mute or recording is false, true when an enabled flag's level
     * is above 95, null otherwise, including a disconnected link. Example: mute and recording both
     * true, batteryLevel 50, signal 97, so the result is true.
     */
    private fun computeUpdateNeeded(): Boolean? {
        val linkInfo = DeviceStateStore.getInstance().linkState.value
        if (linkInfo != null && linkInfo.isConnected) {
            val mute = DeviceStateStore.getInstance().mute.value
            val recording = DeviceStateStore.getInstance().recording.value
            if (mute == false || recording == false) {
                // false means the dialog is hidden
                return false
            }
            if (mute == true && (DeviceStateStore.getInstance().batteryLevel.value ?: 0) > 95) {
                return true
            }
            if (recording == true && (DeviceStateStore.getInstance().signal.value ?: 0) > 95) {
                return true
            }
        }
        // null means the dialog visibility is unknown
        return null
    }

    var deviceRecentlyDisconnected = false
    var connectJob: Job? = null

    /**
     * Clears deviceRecentlyDisconnected after ten seconds, which lets showLinkPrompt show its
     * dialog again.
     */
    suspend fun waitForDeviceConnect(): Unit {
        delay(10000L)
        deviceRecentlyDisconnected = false
        Log.d(TAG, "deviceRecentlyDisconnected = $deviceRecentlyDisconnected")
    }

    /**
     * If a recent disconnect is flagged on the first call, the prompt is skipped and later calls
     * never retry, because linkCheckStarted is already true.
     */
    fun showLinkPrompt(): Unit {
        if (!linkCheckStarted) {
            linkCheckStarted = true
            if (!deviceRecentlyDisconnected) {
                activityRef.get()?.supportFragmentManager?.let { fm ->
                    (LinkDialogFragment.findDialog(fm) ?: LinkDialogFragment()).showIfNotShown(fm)
                }
            }
        }
    }

    fun checkWirelessFirmware(): Unit {
        // Nothing to do while the link is connected.
        val linkInfo = DeviceStateStore.getInstance().linkState.value
        // Continues when link info is null or reports disconnected.
        if (linkInfo?.isConnected == true) return

        Logger.log(Log.DEBUG, TAG, "Link wirelessly connected")
        val device = DeviceStateStore.getInstance().state.value ?: return
        val generation = device.generation ?: return
        val linkDetails = DevicePrefs.getLink()
        val linkVersion = linkDetails?.fwVersionAsString
        // With no stored version there is nothing to compare, so the update dialog is offered
        // directly.
        if (linkVersion == null) {
            showLinkDialog()
            return
        }
        // Example: "1.2.3" parses to [1, 2, 3] and is reversed below to [3, 2, 1]. Fewer than
        // three parts, or a part that is not a byte from -128 to 127, gives null.
        val versionBytes = try {
            val versionParts = linkVersion
                .split("\\.".toRegex())
                .toTypedArray()
            val x = ByteArray(3)
            for (i in 0..2) {
                x[i] = versionParts[i].toByte()
            }
            x
        } catch (e: NumberFormatException) {
            null
        } catch (e: IndexOutOfBoundsException) {
            null
        }

        // The firmware version is stored backwards from how we typically read it.
        versionBytes?.reverse()
        // Show the dialog if the stored firmware is newer than the link's.
        if (FirmwareKeeper.isStoredVersionNewer(
                versionBytes,
                FirmwareType.LINK,
                generation.value
            )) {
            showLinkDialog()
        }
    }

    fun showLinkDialog(): Unit {
        activityRef.get()?.supportFragmentManager?.let { fm ->
            val linkUpdateDialog = LinkUpdateDialog()
            // The tag check stops a second call from stacking another dialog; the new instance is
            // then discarded unshown.
            if (fm.findFragmentByTag(LinkUpdateDialog.TAG) != null) return
            linkUpdateDialog.show(fm, LinkUpdateDialog.TAG)
        }
    }

    /**
     * index selects which embedded LINK_DECT image is read.
     */
    fun startLinkUpdate(index: Int): Unit {
        activityRef.get()?.supportFragmentManager?.let { fm ->
            updateInProgress = true
            // Get rid of the first LinkDialogFragment
            LinkDialogFragment.findDialog(fm)?.dismiss()

            // Instantiate an active LinkUpdateDialogFragment and display it
            (LinkUpdateDialogFragment.find(fm) ?: LinkUpdateDialogFragment()).showIfNeeded(fm)

            // Start the update shortly after the dialog is shown
            Handler(Looper.getMainLooper()).postDelayed({
                // Runs on the main thread. The image is read even when the device turns out to be
                // inactive.
                val firmware =
                    FirmwareKeeper.readEmbeddedFirmware(
                        MelvofenCapture.instance,
                        FirmwareType.LINK_DECT,
                        index
                    )
                DeviceEventHandler.currentDevice.apply {
                    if (active) {
                        Logger.log(Log.DEBUG, "MelvofenDevice", "startLinkUpdate: ${firmware.size}")
                        // The updater is reset before the new image is set, and readHeader runs
                        // only after firmware holds it.
                        linkDectUpdater.reset()
                        linkDectUpdater.firmware = firmware
                        linkDectUpdater.readHeader()
                    }
                }
            }, 200)
        }
    }

    private const val TAG = "f7.u"
}

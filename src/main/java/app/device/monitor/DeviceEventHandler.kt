/*
 * Receives link callbacks and device events, keeps one current device, and runs the app's
 * reactions to that device's events before passing each event on to registered listeners. Events
 * flow through onEvent: a BASE_CONNECT from another instance can make that instance current,
 * events from non-current devices are dropped, and the event type selects firmware-update,
 * mute-statistics, audio-mapping, marker or wireless-link handling. Shared state includes
 * currentDevice, the markers cache, dectStrikeCount and many fields of UpdateManager and
 * MelvofenLinkHelper. onResume and onPause attach and detach the update dialogs from an activity.
 * ActivityTracker pauses or restarts every connection link as activities start and stop.
 */
package app.device.monitor

import android.app.Activity
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.SystemClock
import android.util.Log
import android.util.SparseArray
import app.activity.BaseActivity
import app.api.callback.MelvofenCloudApiHelper
import app.devicestate.DeviceStateStore
import app.dialog2.LinkDialogFragment
import app.firmware.BaseUpdateType
import app.firmware.FirmwareKeeper
import app.firmware.FirmwareType
import app.firmware.UpdateManager
import app.firmware.LinkUpdateDialogFragment
import app.firmware.FwUpdateSuccessfulDialogFragment
import app.marker.MarkerSettingsLauncher
import androidx.preference.PreferenceManager
import com.melvofen.android.CaptureMode
import com.melvofen.android.R
import com.melvofen.android.MelvofenCapture
import com.melvofen.android.robot.MuteEventTracker
import com.melvofen.android.splashscreen.StartActivity
import com.melvofen.android.swivlconnect.device.DeviceCommand
import com.melvofen.android.swivlconnect.device.ButtonEvent
import com.melvofen.android.swivlconnect.device.MelvofenDevice
import com.melvofen.android.swivlconnect.device.MelvofenDeviceUpdater
import com.melvofen.android.swivlconnect.device.MelvofenGeneration
import com.melvofen.android.utils.Logger
import com.melvofen.android.utils.MarkerFrequencyUtils
import device.events.DeviceCallback
import device.events.DeviceEvent
import device.events.DeviceEventListener
import device.events.DeviceProperty
import device.events.LinkEvent
import device.events.MuteEventType
import device.protocol.Marker
import device.transport.ConnectManager
import device.transport.DeviceLink
import java.util.Arrays
import java.util.TreeSet
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Tracks the current Melvofen device and dispatches its events to registered listeners.
 */
object DeviceEventHandler : DeviceCallback, DeviceEventListener
{

    // Log tag used by onResult, onConnected, onError, the MARKER_ACTIVE log and the fallback
    // branch of onEvent.
    private val tag = "t"
    // BASE_CONNECT calls addSource(null) and removeSource(null) on it, which leave its set
    // unchanged and only re-apply the link pause or restart rules for the new connection state.
    val activityTracker = ActivityTracker()
    // Gets the new device when currentDevice switches, receives BASE_LOGS bytes, and has its
    // collecting flag turned off by onPause and back on by onResume.
    val baseLogHandler = RobotLogsManager()
    // Starts as a placeholder instance, so it is non-null before any real device connects. It is
    // replaced only in onEvent, when another instance reports BASE_CONNECT with true.
    @JvmField
    var currentDevice = MelvofenDevice("faked_device")
    // Cleared and re-checked on each connect of the current device, and filled with one timestamp
    // per event from MUTE_EVENTS_SUMMARY statistics.
    val muteMonitor = MuteEventTracker()
    // Because this is a HashSet, a listener added twice is stored once, and the notification order
    // is not defined.
    val recordListeners = HashSet<RecordStateListener>()
    // Each set is a LinkedHashSet created by addListener. removeListener empties sets but never
    // removes a key from this map.
    val listenersByType = HashMap<DeviceEvent, MutableSet<DeviceEventListener>>()
    // Filled by MARKER_IPUI events and cleared on every BASE_CONNECT of the current device,
    // whether it connects or disconnects. getPairedMarkers looks up markers here by index.
    val markers = ArrayList<Marker>()
    // Reset to 0 on each BASE_CONNECT of the current device. It is incremented once per
    // BASE_DECT_FW_VERSION event whose first three bytes include a positive value.
    var dectStrikeCount = 0

    // Holds the constants for one notification and a receiver that dismisses it, stores the
    // do-not-show flag, and then unregisters itself.
    internal class Gen3NotificationHelper
    {
        companion object
        {
            // onReceive compares the intent action with this string. The filter below is built
            // from it, so registering with that filter delivers only this action.
            private const val ACTION_DO_NOT_FIRE_GEN_3_SUPPORT_NOTIFICATION =
                "com.swiv.android.action.ACTION_DO_NOT_FIRE_GEN_3_SUPPORT_NOTIFICATION"
            // ID that onReceive passes to NotificationManager.cancel. The notification must have
            // been posted under the same ID for the cancel to remove it.
            private const val GEN_3_SUPPORT_NOTIFICATION_ID = 2
            // Preference key that onReceive sets to false in the default shared preferences.
            private const val KEY_SHOW_GEN_3_SUPPORT_WARNING = "KEY_SHOW_GEN_3_SUPPORT_WARNING"
            // A single shared receiver instance. Registering this instance pairs with the
            // unregisterReceiver(this) call in onReceive.
            private val NOTIFICATION_FILTER_HOLDER = Gen3NotificationReceiver()
            private val NOTIFICATION_FILTER = IntentFilter(ACTION_DO_NOT_FIRE_GEN_3_SUPPORT_NOTIFICATION)
        }

        class Gen3NotificationReceiver : BroadcastReceiver()
        {
            /**
             * Intents with any other action are ignored, and the receiver stays registered.
             * unregisterReceiver throws IllegalArgumentException if this instance is not
             * registered on the given context, so registration and removal must use the same
             * context.
             */
            override fun onReceive(context: Context, intent: Intent)
            {
                if (ACTION_DO_NOT_FIRE_GEN_3_SUPPORT_NOTIFICATION == intent.action)
                {
                    val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    nm.cancel(GEN_3_SUPPORT_NOTIFICATION_ID)
                    // This stores false under KEY_SHOW_GEN_3_SUPPORT_WARNING. apply() writes
                    // asynchronously.
                    PreferenceManager
                        .getDefaultSharedPreferences(context)
                        .edit()
                        .putBoolean(KEY_SHOW_GEN_3_SUPPORT_WARNING, false)
                        .apply()
                    // After this, further broadcasts of the action reach this receiver only if it
                    // is registered again.
                    context.unregisterReceiver(this)
                }
            }
        }
    }

    // Runs on first access to the object and subscribes it to every DeviceEvent of the placeholder
    // device, so events from that instance also reach onEvent.
    init
    {
        currentDevice.addListener(this, *DeviceEvent.values())
    }

    // Only logs the link's type, isConnected, isEnabled, isRunning and status values. It changes
    // no state.
    override fun onResult(discoverer: DeviceLink)
    {
        Logger.log(Log.DEBUG, tag, "onDiscoveringStateChanged(): " +
                discoverer.type + " : inReq: " +
                discoverer.isConnected + ", outReq: " +
                discoverer.isEnabled + ", inPrg: " +
                discoverer.isRunning + ", outPrg: " +
                discoverer.status)
    }

    // Does not change currentDevice. Subscribing to all events lets this device's later
    // BASE_CONNECT reach onEvent, which performs the switch. setLocalRecording receives the
    // device's own recording value.
    override fun onConnected(device: MelvofenDevice)
    {
        Logger.log(Log.DEBUG, tag, "onNewMelvofenDevice: new device: " + device.deviceId)
        Logger.log(Log.DEBUG, tag, "onNewMelvofenDevice: old device: " + device.deviceId)
        device.addListener(this, *DeviceEvent.values())
        device.setLocalRecording(device.recording)
    }

    // Only logs the error with the link type. Nothing is retried or reset here.
    override fun onError(e: Exception, discoverer: DeviceLink)
    {
        Logger.log(Log.ERROR, tag, "onError(): " + discoverer.type + " : " + e.message)
    }

    // event handling

    override fun onEvent(melvofenDevice: MelvofenDevice, enumType: DeviceEvent,
        value1: Any?, value2: Any?)
    {
        // Processing runs in four stages: a possible switch of currentDevice, a filter that drops
        // events from other devices, a per-type handler, and dispatch to listeners. capture is
        // used only by the BASE_SPECIAL_AUDIO_MODE branch.
        val capture = MelvofenCapture.getInstance()

        // switch to new device
        if (currentDevice !== melvofenDevice && enumType === DeviceEvent.BASE_CONNECT)
        {
            // For BASE_CONNECT, value1 carries the connected flag. Any other value makes the cast
            // throw before the switch happens.
            val isConnected = value1 as Boolean
            // Only a connect switches devices. A disconnect from a non-current instance leaves
            // currentDevice as it is.
            if (isConnected) {
                val oldDevice = currentDevice
                // After this assignment the filter below passes for the same instance, so this
                // same BASE_CONNECT is then handled as an event of the current device.
                currentDevice = melvofenDevice
                // The log handler follows the current device, so BASE_LOGS from the new device are
                // collected by the same handler.
                baseLogHandler.device = melvofenDevice

                Logger.log(Log.DEBUG, tag,
                    "on new Device connected: new device: " + currentDevice.deviceId)
                Logger.log(Log.DEBUG, tag, "on new Device connected: old device: " + oldDevice.deviceId)

                // Copies the old device's recording value to the new device, so the local
                // recording state carries over the switch.
                currentDevice.setLocalRecording(oldDevice.recording)

                // stop the old device's USB processing thread
                val usbTransport = oldDevice.usbTransport
                // A device without a USB transport needs no cleanup. Otherwise interrupt() only
                // asks the thread to stop; this method does not wait for it to end.
                if (usbTransport != null) {
                    val processingThread = usbTransport.processingThread
                    if (processingThread.isAlive) {
                        Logger.log(Log.WARN, "MelvofenConnection", "Interrupting thread")
                        processingThread.interrupt()
                    }
                }
            }
        }

        //only listen events from current device
        if (currentDevice !== melvofenDevice)
        {
            // A connect from another instance has already made it current, so only BASE_CONNECT
            // with false reaches this point. That event is forwarded to BASE_CONNECT listeners,
            // iterating the live set without taking a copy.
            if (enumType === DeviceEvent.BASE_CONNECT)
            {
                val listeners = listenersByType[enumType]
                if (listeners != null)
                {
                    for (listener in listeners)
                    {
                        listener.onEvent(melvofenDevice, enumType, value1, value2)
                    }
                }
            }
            // Skips both the per-type handling and the copied dispatch at the end of the method.
            return
        }

        when (enumType)
        {
            DeviceEvent.BASE_CONNECT ->
            {
                val isConnected = value1 as Boolean
                // Generation of the reporting device. It is stored in MarkerSettingsLauncher and
                // UpdateManager for later checks.
                val melvofenVersion = melvofenDevice.generation

                if (isConnected)
                {
                    // reset mute monitor
                    val robotMonitor = muteMonitor
                    // Mute counting restarts for the new connection: timestamps are cleared, then
                    // observers are notified and the check runs on the empty list.
                    Logger.log(Log.DEBUG, "a", "resetMonitor()")
                    robotMonitor.muteTimestamps.clear()
                    robotMonitor.notifyCountChanged()
                    robotMonitor.checkMuteEvents()

                    // Set to the generation on connect and to null on disconnect.
                    MarkerSettingsLauncher.deviceModel = melvofenVersion

                    // apply marker frequency with the stored audio configuration
                    val context = MelvofenCapture.getInstance().applicationContext
                    val frequency = MarkerFrequencyUtils.getMarkerFrequencyMode()
                    val preferences = PreferenceManager.getDefaultSharedPreferences(context)
                    // Falls back to "CLASSROOM" when no value is stored. valueOf throws
                    // IllegalArgumentException if the stored text does not name a CaptureMode
                    // constant.
                    val profileValues = preferences.getString("KEY_AUDIO_CONFIGURATION", "CLASSROOM")
                    val profile = CaptureMode.valueOf(profileValues ?: "CLASSROOM")
                    // Re-applies the stored marker frequency mode together with the chosen profile
                    // on every connect of the current device.
                    MarkerFrequencyUtils.applyIrFrequencyLevel(frequency, profile)
                } else
                {
                    MarkerSettingsLauncher.deviceModel = null
                }

                // reset dect strike count
                this.dectStrikeCount = 0

                // On disconnect, addSource pauses and enables every link while any tracked
                // activity is started. On connect, removeSource disconnects and restarts every
                // link unless tracked activities remain and currentDevice.connected is false.
                if (!isConnected)
                {
                    activityTracker.addSource(null)
                } else
                {
                    activityTracker.removeSource(null)
                }

                // firmware updater
                Logger.log(Log.DEBUG, "m", "base connected: $isConnected")
                // Recorded for both connect and disconnect. The BASE_INFO and DECT branches read
                // its value when comparing firmware versions.
                UpdateManager.generation = melvofenVersion
                // A plain disconnect cancels the update UI: the current dialog is closed unless it
                // is the success dialog or "errorDialog", which stay visible. Progress is cleared
                // and updateState returns to 0.
                if (!isConnected && !UpdateManager.restartPending)
                {
                    val dialogs = UpdateManager.dialogs
                    if (dialogs.currentDialogTag != FwUpdateSuccessfulDialogFragment.TAG
                        && dialogs.currentDialogTag != "errorDialog")
                    {
                        dialogs.closeCurrentDialog()
                    }
                    UpdateManager.progress.setValue(null)
                    UpdateManager.updateState = 0
                } else if (!isConnected && UpdateManager.restartPending)
                {
                    UpdateManager.restartPending = false
                } else if (isConnected)
                {
                    // Map lookups are nullable, so a missing key matches neither == true nor ==
                    // false. The DECT update resumes only when DECT is marked needed, BASE is
                    // explicitly false, updateState is 1 and the base was confirmed.
                    val updateRequired = UpdateManager.updateNeeded
                    if (updateRequired[FirmwareType.DECT] == true
                        && updateRequired[FirmwareType.BASE] == false
                        && UpdateManager.updateState == 1
                        && UpdateManager.baseConfirmed)
                    {
                        UpdateManager.instance.startDectFirmwareUpdate()
                    }
                }

                // reset marker cache
                if (markers.isNotEmpty())
                {
                    markers.clear()
                }

                // Wireless Link
                MelvofenLinkHelper.updateInProgress = false
                // Runs only when the device disconnects while the stored link state reports the
                // link as connected. Any earlier connect job is cancelled first, so at most the
                // newest launched job stays referenced in connectJob.
                if (!isConnected)
                {
                    val linkInfo = DeviceStateStore.getInstance()
                        .linkState
                        .value
                    if (linkInfo != null && linkInfo.isConnected)
                    {
                        MelvofenLinkHelper.connectJob?.cancel(null)
                        MelvofenLinkHelper.deviceRecentlyDisconnected = true
                        Log.d("f7.u",
                            "deviceRecentlyDisconnected = " + MelvofenLinkHelper.deviceRecentlyDisconnected)
                        // The coroutine runs on GlobalScope, which is not bound to any activity
                        // lifecycle. The job is stored so a later disconnect can cancel it.
                        MelvofenLinkHelper.connectJob = GlobalScope
                            .launch { onDeviceConnectedCoroutine() }
                    }
                }
            }
            DeviceEvent.BASE_INFO ->
            {
                // value1 names the property and value2 carries its data. Properties not listed
                // here do nothing in this branch but are still dispatched to listeners at the end.
                when (value1)
                {
                    DeviceProperty.FW_VERSION_NUMERIC ->
                    {
                        val version = value2 as ByteArray
                        val updateRequired = UpdateManager.updateNeeded
                        // Stores whether the bundled BASE firmware is newer than the version the
                        // base reports, using the generation recorded on connect.
                        updateRequired[FirmwareType.BASE] = FirmwareKeeper.isStoredVersionNewer(
                            version, FirmwareType.BASE, UpdateManager.generation.value)
                        if (updateRequired[FirmwareType.BASE] == true)
                        {
                            val generation = UpdateManager.generation
                            // Branches are tested in order. A G2 base below fwTempVersionA gets
                            // UPDATE_SECURE_HANDSHAKE when the stored firmware is at least
                            // fwTempVersionA, even if the base is also below fwTempVersionB.
                            // Otherwise a G2 base below fwTempVersionB gets UPDATE_REQUIRED, and
                            // every other case gets UPDATE_OPTIONAL.
                            UpdateManager.updateOption =
                                // Gen2 bases crossing the secure handshake version need a dedicated update
                                if (generation == MelvofenGeneration.MELVOFEN_G2
                                    && FirmwareKeeper.compareVersions(version,
                                        FirmwareKeeper.fwTempVersionA, FirmwareType.BASE) < 0
                                    && FirmwareKeeper.compareVersions(
                                        FirmwareKeeper.instance.getStoredVersion(FirmwareType.BASE, 0),
                                        FirmwareKeeper.fwTempVersionA, FirmwareType.BASE) >= 0)
                                {
                                    BaseUpdateType.UPDATE_SECURE_HANDSHAKE
                                } else if (UpdateManager.generation == MelvofenGeneration.MELVOFEN_G2
                                    && FirmwareKeeper.compareVersions(version,
                                        FirmwareKeeper.fwTempVersionB, FirmwareType.BASE) < 0)
                                {
                                    BaseUpdateType.UPDATE_REQUIRED
                                } else
                                {
                                    BaseUpdateType.UPDATE_OPTIONAL
                                }
                        }
                        // isBaseUpdateNeeded may return null, and == true treats null as no
                        // update.
                        if (UpdateManager.instance.isBaseUpdateNeeded() == true)
                        {
                            UpdateManager.instance.initBaseUpdate()
                        }
                        // Status is reported after each numeric firmware version, as well as after
                        // serials and active markers.
                        MelvofenCloudApiHelper.trackMelvofenStatus()
                    }
                    DeviceProperty.BOOTLOADER_FW_VERSION_NUMERIC ->
                    {
                        // A bootloader version while the updater is not IDLE belongs to a running
                        // update, so the bytes go to the reboot handler. In the IDLE case the base
                        // is treated as stuck in boot mode, and an update is prepared from here.
                        if (melvofenDevice.deviceUpdater.state !== MelvofenDeviceUpdater.BootloaderUpdateState.IDLE)
                        {
                            UpdateManager.instance.onBaseRebootedInBootloader(value2 as ByteArray)
                        } else
                        {
                            val version = value2 as ByteArray
                            Logger.log(Log.DEBUG, "m", "base stuck in boot mode")
                            val updateRequired = UpdateManager.updateNeeded
                            updateRequired[FirmwareType.BASE_BL] = FirmwareKeeper.isStoredVersionNewer(
                                version, FirmwareType.BASE_BL, UpdateManager.generation.value)
                            // If the bootloader does not need an update (false or null), the main
                            // BASE firmware is marked as needed, so the steps built below still
                            // have something to install.
                            if (updateRequired[FirmwareType.BASE_BL] != true)
                            {
                                updateRequired[FirmwareType.BASE] = true
                            }
                            val progress = UpdateManager.progress
                            // Progress is set to 0 only when unset, so an update already in
                            // progress keeps its percentage.
                            if (progress.value == null)
                            {
                                progress.setValue(0)
                            }
                            UpdateManager.dialogs.showProgressDialog(FirmwareType.BASE)
                            // With no planned steps the step list is built fresh; otherwise the
                            // existing plan continues.
                            if (UpdateManager.updateSteps.isEmpty())
                            {
                                UpdateManager.instance.buildUpdateSteps()
                            } else
                            {
                                UpdateManager.instance.manageBaseUpdateSteps()
                            }
                        }
                    }
                    DeviceProperty.DEVICE_SERIAL ->
                    {
                        val manager = MelvofenCapture.getInstance().dectRegionManager
                        // The version string is only logged here. The region check reads the
                        // device directly.
                        val serial = melvofenDevice.versionString
                        Logger.log(Log.DEBUG, "b", "------onMelvofenDeviceSerialReceived $serial")
                        manager.checkRegionForDevice(melvofenDevice)
                        MelvofenCloudApiHelper.trackMelvofenStatus()
                    }
                    DeviceProperty.BASE_SPECIAL_AUDIO_MODE ->
                    {
                        val device = currentDevice
                        // && binds tighter than ||, so the audio configuration is applied to any
                        // G4 base, or to a G3 base whose firmware is at least fwTempVersionC. A G3
                        // base with older firmware is skipped.
                        if (device.generation === MelvofenGeneration.MELVOFEN_G3
                            && FirmwareKeeper
                                .compareVersions(
                                    device.fwVersionNumeric,
                                    FirmwareKeeper.fwTempVersionC,
                                    FirmwareType.BASE) >= 0
                            || device.generation === MelvofenGeneration.MELVOFEN_G4)
                        {
                            capture.audioConfigManager.applyToDevice(melvofenDevice)
                        }
                    }
                    DeviceProperty.BASE_LOGS ->
                    {
                        val bytes = value2 as ByteArray
                        // Log bytes go straight to the handler. Whether they are kept depends on
                        // its collecting flag, which onPause and onResume toggle.
                        baseLogHandler.onLogBytesReceived(bytes)
                    }
                }
            }
            DeviceEvent.BASE_STATISTIC ->
            {
                if (value1 == MuteEventType.MUTE_EVENTS_SUMMARY)
                {
                    val robotMonitor = muteMonitor
                    // The count is read from element 1 of the IntArray, so an array shorter than
                    // two elements throws here.
                    val eventsCount = (value2 as IntArray)[1]
                    Logger.log(Log.DEBUG, "a", "onNewMuteEvent, eventsCount = +$eventsCount")

                    // Zero or negative counts change nothing. A count of 3 adds three timestamps,
                    // all equal to the same elapsedRealtime value.
                    if (eventsCount >= 1) {
                        val timestamp = SystemClock.elapsedRealtime()
                        for (i in 0 until eventsCount) {
                            robotMonitor.muteTimestamps.add(timestamp)
                        }

                        robotMonitor.notifyCountChanged()
                        robotMonitor.checkMuteEvents()

                        // If new data has arrived, schedule the next check
                        Logger.log(Log.DEBUG, "a", "onNewMuteEvent, scheduleNextCheck ")
                        // Posts a new RobotTask 60000 ms (one minute) later for each summary that
                        // contains events. Earlier posted tasks are not removed.
                        robotMonitor.handler.postDelayed(
                            RobotTask(robotMonitor),
                            60000.toLong())
                    }
                }
            }
            DeviceEvent.BASE_UPDATE_PROGRESS ->
            {
                // Progress goes to the bootloader step when BASE_BL is marked needed, because that
                // check comes first. Otherwise it goes to the BASE step, and it is dropped when
                // neither type is marked.
                val progress = value1 as Int
                val updateRequired = UpdateManager.updateNeeded
                if (updateRequired[FirmwareType.BASE_BL] == true)
                {
                    UpdateManager.instance.updateStepProgress(FirmwareType.BASE_BL, progress)
                } else if (updateRequired[FirmwareType.BASE] == true)
                {
                    UpdateManager.instance.updateStepProgress(FirmwareType.BASE, progress)
                }
            }
            DeviceEvent.BASE_UPDATE_RESULT ->
            {
                val wasSuccess = value1 as Boolean
                if (wasSuccess)
                {
                    val updateRequired = UpdateManager.updateNeeded
                    // Bootloader success only clears its flag, while main firmware success also
                    // advances the step plan. When both are marked, the first success event clears
                    // only BASE_BL.
                    if (updateRequired[FirmwareType.BASE_BL] == true)
                    {
                        updateRequired[FirmwareType.BASE_BL] = false
                        Logger.log(Log.DEBUG, "m", "bootloader update success")
                    } else if (updateRequired[FirmwareType.BASE] == true)
                    {
                        Logger.log(Log.DEBUG, "m", "base update success")
                        updateRequired[FirmwareType.BASE] = false
                        UpdateManager.instance.manageBaseUpdateSteps()
                    }
                } else
                {
                    Logger.log(Log.ERROR, "m", "fw update failed")
                    // Clearing baseConfirmed stops the automatic DECT resume in the BASE_CONNECT
                    // branch until the base is confirmed again.
                    UpdateManager.baseConfirmed = false
                    UpdateManager.dialogs.showErrorDialog(R.string.melvofen_base_update_failure_message)
                }
            }
            DeviceEvent.BASE_DECT_UPDATE_RESULT ->
            {
                val wasSuccess = value1 as Boolean
                Logger.log(Log.DEBUG, "m", "dect update result = $wasSuccess")
                // Success clears the DECT flag and advances to the next planned step. Failure
                // shows the same error as a base failure.
                if (wasSuccess)
                {
                    UpdateManager.updateNeeded[FirmwareType.DECT] = false
                    UpdateManager.instance.manageBaseUpdateSteps()
                } else
                {
                    UpdateManager.baseConfirmed = false
                    UpdateManager.dialogs.showErrorDialog(R.string.melvofen_base_update_failure_message)
                }
            }
            DeviceEvent.BASE_DECT_FW_VERSION ->
            {
                val dectVersion = value2 as ByteArray
                // Kotlin bytes are signed, so only values from 1 to 127 count as positive. For
                // example, [0,0,1] increments the count, while [0,0,0] and a first byte of 0x80
                // alone do not. Arrays shorter than three bytes never count.
                if (dectVersion.size >= 3 && (dectVersion[0] > 0
                            || dectVersion[1] > 0
                            || dectVersion[2] > 0))
                {
                    dectStrikeCount++
                }
                val index = value1 as Int
                // Only index 0 drives the DECT update check. Other indices affect only
                // dectStrikeCount.
                if (index == 0)
                {
                    Logger.log(Log.DEBUG, "m", "dect fw version received")
                    UpdateManager.updateNeeded[FirmwareType.DECT] = FirmwareKeeper.isStoredVersionNewer(
                        dectVersion, FirmwareType.DECT, UpdateManager.generation.value)
                    if (UpdateManager.instance.isBaseUpdateNeeded() == true)
                    {
                        UpdateManager.instance.initBaseUpdate()
                    } else
                    {
                        // When the base needs nothing, the first marker with outdated firmware, in
                        // list order, is offered for update.
                        val markerInfo = DeviceStateStore.getInstance()
                            .markers
                            .value
                            ?.firstOrNull { it.fwOutdated }
                        if (markerInfo != null)
                        {
                            UpdateManager.instance.showMarkerUpdateDialog(markerInfo.index)
                        }
                    }
                }
            }
            DeviceEvent.BASE_DECT_UPDATE_PROGRESS ->
            {
                val dectProgress = value1 as Int
                // DECT progress arriving while updateState is 0 but DECT is in the planned steps
                // means an update is still running. The state, flag and progress dialog are
                // restored before the progress is applied.
                if (UpdateManager.updateState == 0 && UpdateManager.updateSteps.contains(FirmwareType.DECT))
                {
                    Logger.log(Log.DEBUG, "m", "continuing dect fw update")
                    UpdateManager.updateState = 1
                    UpdateManager.updateNeeded[FirmwareType.DECT] = true
                    UpdateManager.dialogs.showProgressDialog(FirmwareType.DECT)
                }
                // Negative progress is clamped to 0; there is no upper clamp. For example, -5 is
                // reported as 0.
                UpdateManager.instance.updateStepProgress(FirmwareType.DECT, if (dectProgress <= 0) 0 else dectProgress)
            }
            DeviceEvent.BASE_DECT_NOT_FUNCTIONAL ->
            {
                Logger.log(Log.DEBUG, "m", "dect not functional, requesting update")
                // Marks DECT as needed and state 1 without a version comparison, then asks the
                // user with UPDATE_UNKNOWN.
                UpdateManager.updateNeeded[FirmwareType.DECT] = true
                UpdateManager.updateState = 1
                UpdateManager.dialogs.showBaseUpdateDialog(BaseUpdateType.UPDATE_UNKNOWN, FirmwareType.DECT)
            }
            DeviceEvent.BASE_DECT_REGION ->
            {
                val manager = MelvofenCapture.getInstance().dectRegionManager
                // configState is only logged. The region manager inspects the device itself.
                val region = melvofenDevice.configState
                Logger.log(Log.DEBUG, "b", "------onMelvofenDectRegionReceived $region")
                manager.checkRegionForDevice(melvofenDevice)
            }
            DeviceEvent.BASE_PRIMARY_MARKER_CHANGED ->
            {
                Logger.log(Log.DEBUG, "f7.t\$a", "onPrimaryMarkerChanged")
                // Recomputes the mapping for the current audio configuration. A command is queued
                // only when the mapping is non-empty and differs from the device's current map.
                val channelMapping = AudioChannelMapper.computeChannelMapping(melvofenDevice,
                    MelvofenCapture.getInstance().audioConfigManager.audioConfiguration)
                if (!AudioChannelMapper.isMappingCurrent(melvofenDevice, channelMapping)
                    && channelMapping.size() > 0)
                {
                    AudioChannelMapper.sendAudioChannelsCommand(melvofenDevice, channelMapping)
                }

                // apply changed volumes
                if (PreferenceManager.getDefaultSharedPreferences(MelvofenCapture.getInstance())
                        .getBoolean(MelvofenCapture.getInstance()
                            .getString(R.string.markers_max_sensitivity_pref_key), true))
                {
                    for (i in 0..8 - 1)
                    {
                        val marker = currentDevice.getMarker(i)
                        if (marker.active)
                        {
                            marker.setTargetVolume(marker.retryCount)
                        }
                    }
                }
            }
            DeviceEvent.BASE_AUDIO_CHANNELS_MAPPING_UPDATED ->
            {
                // Same recompute-compare-send sequence as the primary marker branch, using the
                // current audio configuration.
                AudioChannelMapper.updateAudioChannels(melvofenDevice)
            }
            DeviceEvent.MARKER_ACTIVE ->
            {
                val marker = value1 as Marker
                if (!marker.active)
                {
                    // When a marker leaves while it is the pending update target, the whole marker
                    // update is abandoned: state, pending marker, progress and updated types are
                    // cleared and the dialog is closed.
                    if (marker == UpdateManager.pendingMarker)
                    {
                        UpdateManager.updateState = 0
                        UpdateManager.pendingMarker = null
                        UpdateManager.progress.setValue(null)
                        UpdateManager.updatedTypes.clear()
                        UpdateManager.dialogs.closeCurrentDialog()
                    } else if (marker == UpdateManager.previousMarker)
                    {
                        UpdateManager.previousMarker = null
                        val markerInfos = DeviceStateStore.getInstance().markers.value
                        if (markerInfos != null)
                        {
                            val markerInfo = markerInfos.firstOrNull { it.fwOutdated }
                            if (markerInfo != null)
                            {
                                UpdateManager.instance.showMarkerUpdateDialog(markerInfo.index)
                            }
                        }
                    }
                    // inactive markers are not passed on to listeners
                    return
                }
                Logger.log(Log.DEBUG, tag, "MARKER_ACTIVE $marker")

                // The two normal-mode checks are mutually exclusive because of hasBootloader(). G2
                // markers with a bootloader get an update check. Markers without one, on
                // generation value 1 or higher, get a status check.
                if (marker.bootMode == false)
                {
                    if (melvofenDevice.generation === MelvofenGeneration.MELVOFEN_G2
                        && marker.hasBootloader()
                    )
                    {
                        UpdateManager.instance.onMarkerUpdateCheck(marker)
                    }
                    if (melvofenDevice.generation.value >= 1 && !marker.hasBootloader())
                    {
                        UpdateManager.instance.onMarkerStatus(marker)
                    }
                } else if (marker.bootMode == true && marker.hasBootloader())
                {
                    // A marker in boot mode with a bootloader starts its update, and its
                    // isUpdating value is passed along.
                    UpdateManager.instance.autoStartMarkerUpdate(marker, marker.isUpdating)
                }
                MelvofenCloudApiHelper.trackMelvofenStatus()
            }
            DeviceEvent.MARKER_BUTTON_EVENT ->
            {
                val button = value2 as ButtonEvent
                val marker = value1 as Marker
                // Only the primary marker's buttons act. A short record press reports the device's
                // current recording value to record listeners and does not toggle it.
                if (marker.primary && button == ButtonEvent.RECORD_SHORT)
                {
                    for (listener in recordListeners)
                    {
                        listener.onRecordStateChanged(melvofenDevice.recording)
                    }
                } else if (marker.primary && button == ButtonEvent.CHECK_SHORT)
                {
                    val tracking = melvofenDevice.requestedIrTracking
                    // A null tracking value counts as false, so it becomes true. true becomes
                    // false, and false becomes true.
                    melvofenDevice.setRequestedIrTracking(!(true == tracking))
                }
            }
            DeviceEvent.MARKER_VOLUME ->
            {
                val marker = value1 as Marker
                val volume = value2 as Int
                val maxSensitivity = PreferenceManager.getDefaultSharedPreferences(
                    MelvofenCapture.getInstance())
                    .getBoolean(MelvofenCapture
                        .getInstance().getString(R.string.markers_max_sensitivity_pref_key), true)
                // Non-primary markers are pulled back to their retryCount when max sensitivity is
                // enabled. For example, with retryCount 5, a reported volume of 3 leads to
                // setTargetVolume(5). The primary marker is never adjusted here.
                if (volume != marker.retryCount
                    && maxSensitivity
                    && !marker.primary)
                {
                    marker.setTargetVolume(marker.retryCount)
                }
            }
            DeviceEvent.MARKER_BOOT_MODE ->
            {
                val marker = value1 as Marker
                if (melvofenDevice.generation == MelvofenGeneration.MELVOFEN_G2
                    && marker.hasBootloader()
                )
                {
                    // Starts the update automatically only for a stuck marker that is not already
                    // updating. The stuck notice is sent before the start.
                    val isStuck = value2 as Boolean
                    if (isStuck && !marker.isUpdating)
                    {
                        // manually trigger startMarkerUpdate
                        UpdateManager.instance.onMarkerStuckInBoot()
                        UpdateManager.instance.autoStartMarkerUpdate(marker, false)
                    }
                }
            }
            DeviceEvent.MARKER_UPDATE_PROGRESS ->
            {
                val progress = value2 as Int
                val markerUpdates = UpdateManager.updatedTypes
                // Progress is divided among the queued update types using integer division, so 80
                // with two types becomes 40. With no types queued the event is ignored, which
                // avoids dividing by zero.
                if (markerUpdates.isNotEmpty())
                {
                    UpdateManager.progress.setValue(progress / markerUpdates.size)
                }
            }
            DeviceEvent.MARKER_UPDATE_RESULT ->
            {
                val wasSuccess = value2 as Boolean
                val marker = value1 as Marker
                Logger.log(Log.DEBUG, "m", "marker update result = $wasSuccess")
                // After a successful firmware update with MARKER_DECT queued, the DECT update
                // starts next. Every other case, including a failure while DECT is queued,
                // finishes the update with the result.
                if (wasSuccess && UpdateManager.updatedTypes.contains(FirmwareType.MARKER_DECT))
                {
                    UpdateManager.instance.startMarkerDectUpdate(marker)
                } else
                {
                    UpdateManager.instance.finishUpdate(wasSuccess)
                }
            }
            DeviceEvent.MARKER_DECT_FW_VERSION ->
            {
                val version = value2 as ByteArray
                Logger.log(Log.DEBUG, "m", "marker dect fw version received")
                val markerUpdates = UpdateManager.updatedTypes
                // Runs only when MARKER_DECT is not yet queued and the current marker has a
                // status. The status code is passed to the version comparison, and value1 is not
                // used.
                if (!markerUpdates.contains(FirmwareType.MARKER_DECT))
                {
                    val checkedMarker = UpdateManager.currentMarker
                    if (checkedMarker != null)
                    {
                        val markerGeneration = checkedMarker.status
                        if (markerGeneration != null
                            && FirmwareKeeper.isStoredVersionNewer(version, FirmwareType.MARKER_DECT, markerGeneration.code))
                        {
                            markerUpdates.add(FirmwareType.MARKER_DECT)
                            // Both updates start immediately only if no marker update is already
                            // pending. Otherwise the queued type is picked up by the existing
                            // flow.
                            if (UpdateManager.pendingMarker == null)
                            {
                                val marker = UpdateManager.currentMarker
                                if (marker != null)
                                {
                                    UpdateManager.instance.startMarkerUpdate(marker)
                                    UpdateManager.instance.startMarkerDectUpdate(marker)
                                }
                            }
                        }
                    }
                }
            }
            DeviceEvent.MARKER_DECT_UPDATE_RESULT ->
            {
                val wasSuccess = value1 as Boolean
                Logger.log(Log.DEBUG, "m", "marker dect update result = $wasSuccess")
                // Ends the marker update with the reported result, whether or not a main firmware
                // step ran before it.
                UpdateManager.instance.finishUpdate(wasSuccess)
            }
            DeviceEvent.MARKER_DECT_NOT_FUNCTIONAL ->
            {
                Logger.log(Log.DEBUG, "m", "marker dect not functional, requesting update")
                // Queues MARKER_DECT without a version check. The updates start only when a
                // current marker is set.
                UpdateManager.updatedTypes.add(FirmwareType.MARKER_DECT)
                val checkedMarker = UpdateManager.currentMarker
                if (checkedMarker != null)
                {
                    UpdateManager.instance.startMarkerUpdate(checkedMarker)
                    UpdateManager.instance.startMarkerDectUpdate(checkedMarker)
                }
            }
            DeviceEvent.MARKER_DECT_UPDATE_PROGRESS ->
            {
                var dectProgress = value1 as Int
                val markerUpdates = UpdateManager.updatedTypes
                // An empty queue means the progress belongs to an update not started from this
                // side. MARKER_DECT is queued and the update is started for the main marker.
                if (markerUpdates.isEmpty())
                {
                    markerUpdates.add(FirmwareType.MARKER_DECT)
                    UpdateManager.instance.startMarkerUpdate(currentDevice.mainMarker)
                }
                if (dectProgress <= 0)
                {
                    dectProgress = 0
                }
                // with two pending marker updates the dect part is the second half
                UpdateManager.progress.setValue(if (markerUpdates.size == 2) dectProgress / 2 + 50 else dectProgress)
            }
            DeviceEvent.MARKER_IPUI ->
            {
                // Appends without checking for duplicates. The list is cleared on the next
                // BASE_CONNECT.
                markers.add(value1 as Marker)
            }
            DeviceEvent.LINK_STATE ->
            {
                // value1 names the link event, and value2 carries its data for the version and
                // wireless events.
                val linkEvent = value1
                if (linkEvent == LinkEvent.LINK_FW_VERSION_NUMERIC)
                {
                    val version = value2 as ByteArray
                    val generationCode = melvofenDevice.generation.value
                    // linkCheckStarted takes the value of linkPending, which LINK_UPDATE_RESULT
                    // sets to true. linkPending is then cleared, so only the first version report
                    // after an update sees it.
                    MelvofenLinkHelper.linkCheckStarted = MelvofenLinkHelper.linkPending
                    MelvofenLinkHelper.linkPending = false
                    val linkUpdateRequired =
                        FirmwareKeeper
                            .isStoredVersionNewer(version,
                                FirmwareType.LINK,
                                generationCode)
                    // Nothing is shown when the referenced activity is gone. The flags set above
                    // still apply.
                    val activity = MelvofenLinkHelper.activityRef.get()
                    if (activity != null)
                    {
                        val fm = activity.supportFragmentManager
                        if (fm != null)
                        {
                            if (linkUpdateRequired)
                            {
                                // A second version report during an update does not open another
                                // dialog. An existing dialog fragment is reused when one is found.
                                if (!MelvofenLinkHelper.updateInProgress)
                                {
                                    MelvofenLinkHelper.linkCheckStarted = true
                                    MelvofenLinkHelper.updateInProgress = true
                                    var fragment =
                                        LinkUpdateDialogFragment.find(fm)
                                    if (fragment == null)
                                    {
                                        fragment = LinkUpdateDialogFragment()
                                    }
                                    fragment.showIfNeeded(fm)
                                    // Handler() binds to the calling thread's Looper and throws on
                                    // a thread without one. The link update task runs 200 ms after
                                    // the dialog is requested.
                                    Handler()
                                        .postDelayed(LinkUpdateTask(generationCode), 200.toLong())
                                }
                            } else
                            {
                                val linkInfo = DeviceStateStore.getInstance()
                                    .linkState
                                    .value
                                // Without an update, the link dialog appears only when the link
                                // state reports a DECT mode and the device has not just
                                // disconnected.
                                if (linkInfo?.dectMode != null)
                                {
                                    MelvofenLinkHelper.linkCheckStarted = true
                                    if (!MelvofenLinkHelper.deviceRecentlyDisconnected)
                                    {
                                        var linkDialogFragment =
                                            LinkDialogFragment.findDialog(fm)
                                        if (linkDialogFragment == null)
                                        {
                                            linkDialogFragment = LinkDialogFragment()
                                        }
                                        linkDialogFragment.showIfNotShown(fm)
                                    }
                                }
                            }
                        }
                    }
                } else if (linkEvent == LinkEvent.LINK_DECT_FW_VERSION_NUMERIC)
                {
                    val version = value2 as ByteArray
                    val generationCode = melvofenDevice.generation.value
                    Log.d("f7.u", "dect fw received")
                    val dectFwOutdated =
                        FirmwareKeeper.isStoredVersionNewer(
                            version,
                            FirmwareType.LINK_DECT,
                            generationCode)
                    if (dectFwOutdated)
                    {
                        Log.d("f7.u", "link dect fw outdated")
                    }
                    // The DECT link update starts only when the firmware is outdated, no link
                    // update is running, and the link status already holds a firmware version.
                    if (dectFwOutdated && !MelvofenLinkHelper.updateInProgress)
                    {
                        val info = MelvofenLinkHelper.linkStatus.value
                        if (info?.fwVersion != null)
                        {
                            MelvofenLinkHelper.startLinkUpdate(generationCode)
                        }
                    }
                } else if (linkEvent == LinkEvent.LINK_UPDATE_RESULT)
                {
                    // Marks the update finished and sets linkPending, so the next
                    // LINK_FW_VERSION_NUMERIC starts a check.
                    MelvofenLinkHelper.updateInProgress = false
                    MelvofenLinkHelper.linkPending = true
                } else if (linkEvent == LinkEvent.LINK_DECT_MODE)
                {
                    MelvofenLinkHelper.showLinkPrompt()
                } else if (linkEvent == LinkEvent.LINK_DECT_NOT_FUNCTIONAL)
                {
                    // Starts a link update without a version comparison, using the reporting
                    // device's generation code.
                    MelvofenLinkHelper.startLinkUpdate(melvofenDevice.generation.value)
                } else if (linkEvent == LinkEvent.LINK_CONNECTED_WIRELESS)
                {
                    val wirelessLink = value2 as Boolean
                    // The firmware check runs only when value2 reports a wireless link.
                    if (wirelessLink)
                    {
                        MelvofenLinkHelper.checkWirelessFirmware()
                    }
                }
            }
            else ->
            {
                // Events without a handler are only logged. They still reach the listeners below.
                Logger.log(Log.DEBUG, tag, "default: $enumType")
            }
        }

        // The set is copied before dispatch so a listener may add or remove listeners inside its
        // callback without a ConcurrentModificationException. LinkedHashSet keeps registration
        // order. By this point currentDevice is the same instance as melvofenDevice.
        var listeners = listenersByType[enumType]
        if (listeners != null)
        {
            listeners = LinkedHashSet(listeners)
            // A listener removed during this loop is still called for this event, and one added
            // during it is called only from the next event.
            for (listener in listeners)
            {
                listener.onEvent(currentDevice, enumType, value1, value2)
            }
        }
    }

    // Builds the desired audio channel to marker-index map, compares it with the device's
    // audioChannelMap, and queues a SET_AUDIO_CHANNELS command that holds only valid changes.
    // Values may carry flag bits above the low four bits, which sendAudioChannelsCommand masks
    // with 15 when validating.
    object AudioChannelMapper
    {
        // Keys are appended in order from 0 to channelsNum-1. Modes other than CLASSROOM, REMOTE
        // and EDIVATE return an empty map, so callers send nothing.
        fun computeChannelMapping(melvofen: MelvofenDevice,
            audioConfigMode: CaptureMode): SparseArray<Int>
        {
            val gen3 = MelvofenGeneration.MELVOFEN_G3
            val result = SparseArray<Int>()
            var primaryMarkerIndex = -1
            val primaryMarker = melvofen.primaryMarker
            if (primaryMarker != null)
            {
                primaryMarkerIndex = primaryMarker.index
            }
            val channelsNum = melvofen.audioChannelMap.size
            // A device that reports no channels gets an empty mapping, and no command follows.
            if (channelsNum <= 0)
            {
                Logger.log(Log.WARN, "MELVOFEN!", "SH.getMappingAllChannelsNewUsbAudio(): melvofenDevice.getAudioChannelsNum() = $channelsNum")
                return result
            }
            when (audioConfigMode)
            {
                // With 4 channels, primary index 2 and a non-G3 device, the result is {0:2, 1:0,
                // 2:1, 3:3}, because lastUsedChannel skips the primary's index. With 2 channels,
                // channel 1 gets 16. Without a primary marker, channel 0 gets index 0.
                CaptureMode.CLASSROOM ->
                {
                    var lastUsedChannel = 0
                    for (i in 0..channelsNum - 1)
                    {
                        if (i == 0 && primaryMarkerIndex >= 0)
                        {
                            result.append(i, primaryMarkerIndex)
                        } else if (channelsNum == 2
                            && i == 1)
                        {
                            result.append(i, 16)
                        } else if (channelsNum == 8
                            && (lastUsedChannel == 3 || lastUsedChannel == 7)
                            && melvofen.generation == gen3)
                        {
                            // channels 3 and 7 are flagged with 0x80 on Gen3
                            result.append(i, 0x80 or lastUsedChannel++)
                        } else
                        {
                            result.append(i, lastUsedChannel++)
                        }
                        if (lastUsedChannel == primaryMarkerIndex)
                        {
                            lastUsedChannel++
                        }
                        // On G3 with fewer than 8 channels, indices 3 and 7 are skipped. With 4
                        // channels and primary 0 the result is {0:0, 1:1, 2:2, 3:4}. With exactly
                        // 8 channels they are kept and marked with 0x80 instead, for example 0x83.
                        if (channelsNum < 8 && (lastUsedChannel == 3 || lastUsedChannel == 7)
                            && melvofen.generation == gen3)
                        {
                            ++lastUsedChannel
                        }
                    }
                }
                // Channel 0 gets 16, and every other channel gets its own index with 0x80 set. For
                // example, channel 2 becomes 130.
                CaptureMode.REMOTE, CaptureMode.EDIVATE ->
                {
                    for (i in 0..channelsNum - 1)
                    {
                        if (i == 0)
                        {
                            result.append(i, 16)
                        } else
                        {
                            result.append(i, i or 0x80)
                        }
                    }
                }
                else ->
                {
                }
            }
            return result
        }

        // A size mismatch fails at once. channels[i] looks up key i, so a missing key returns null
        // and counts as a difference.
        fun isMappingCurrent(melvofen: MelvofenDevice, channels: SparseArray<Int>): Boolean
        {
            if (channels.size() != melvofen.audioChannelMap.size)
            {
                return false
            }
            val count = channels.size()
            for (i in 0..count - 1)
            {
                val newChannel: Int? = channels[i]
                var oldChannel = -1
                if (i >= 0 && i < melvofen.audioChannelMap.size)
                {
                    oldChannel = melvofen.audioChannelMap[i]
                }
                if (newChannel == null || newChannel != oldChannel)
                {
                    return false
                }
            }
            return true
        }

        // Uses the audio configuration read at call time. The result is sent only when it is
        // non-empty and differs from the device's map.
        fun updateAudioChannels(device: MelvofenDevice)
        {
            val audioConfigMode = MelvofenCapture.getInstance().audioConfigManager.audioConfiguration

            Logger.log(Log.DEBUG, "f7.t\$a", "onAudioChannelsMappingChanged")
            val channelMapping = computeChannelMapping(device, audioConfigMode)
            if (!isMappingCurrent(device, channelMapping)
                && channelMapping.size() > 0)
            {
                sendAudioChannelsCommand(device, channelMapping)
            }
        }

        // Does nothing for an empty mapping or an inactive device. The device's array is copied,
        // so it is not changed here and the command carries the whole new map.
        fun sendAudioChannelsCommand(device: MelvofenDevice, newSoundMapping: SparseArray<Int>)
        {
            Logger.log(Log.DEBUG, "f7.t\$a", "sendAudioChannelsCommand : $newSoundMapping")
            if (newSoundMapping.size() > 0)
            {
                if (!device.active)
                {
                    return
                }
                val currentAudioMapping = device.audioChannelMap
                var anyDifference = false
                val actualPreviousMapping = Arrays.copyOf(currentAudioMapping, currentAudioMapping.size)
                for (i in 0..newSoundMapping.size() - 1)
                {
                    val channelIndex = newSoundMapping.keyAt(i)
                    val markerIndex = newSoundMapping.valueAt(i)
                    // Entries are applied only when the key is within the array, the value
                    // differs, and the low four bits form a valid marker index. For example, 0x83
                    // is checked as 3, while the stored value keeps the flag.
                    if (channelIndex >= 0
                        && channelIndex < actualPreviousMapping.size
                        && actualPreviousMapping[channelIndex] != markerIndex
                        && MelvofenDevice.isValidMarkerIndex(markerIndex and 15))
                    {
                        actualPreviousMapping[channelIndex] = markerIndex
                        anyDifference = true
                    }
                }
                // Entries that are unchanged or rejected keep their old values. With no accepted
                // change, no command is queued.
                if (anyDifference)
                {
                    val commandSender = device.commandSender
                    commandSender.pending.add(commandSender.PendingCommand(DeviceCommand.SET_AUDIO_CHANNELS, actualPreviousMapping))
                }
            }
        }
    }

    /**
     * Tells if current base state allows device update. Currently only battery level is checked.
     *
     * @return `true` if base can be updated or its battery level is unknown; otherwise `false`
     */
    val isDeviceUpdatable: Boolean
        get() = currentDevice.batteryLevel == null || currentDevice.batteryLevel!! > 10

    /**
     * Tells if current marker state allows marker update.
     *
     * @return `true` if marker can be updated; otherwise `false`
     */
    val isMarkerUpdatable: Boolean
        get() = currentDevice.mainMarker.battery == null || currentDevice.mainMarker
            .battery!! > 10

    /**
     * Creates sparse array with audio channel index as a key and the paired marker on that channel as a value.
     *
     * @param useHasChannelFlag Puts `null` for channels that have the 0x10 flag set
     * @return Sparse array with audio channel indexes as keys and paired markers as values
     */
    fun getPairedMarkers(useHasChannelFlag: Boolean): SparseArray<Marker?>
    {
        val melvofenDevice = currentDevice
        val markersArray = SparseArray<Marker?>()
        for (i in 0..melvofenDevice.audioChannelMap.size - 1)
        {
            // For each channel of the device's audio map, the raw value is read.
            val rawSoundChannelIndex = if (i >= 0 && i < melvofenDevice.audioChannelMap.size) melvofenDevice.audioChannelMap[i] else -1
            // With the flag check on, channels carrying 0x10 get an explicit null entry. Without
            // it, values of 16 or more get no entry at all, like 0x83.
            if (useHasChannelFlag && (rawSoundChannelIndex and 0x10) != 0)
            {
                markersArray.put(i, null)
            } else if (rawSoundChannelIndex < 16)
            {
                val markerIndex = rawSoundChannelIndex and 0x0F
                // The first marker in the cache with this index is used. Channels whose index is
                // not in the cache get no entry.
                for (currentMarker in markers)
                {
                    if (markerIndex == currentMarker.index)
                    {
                        markersArray.put(i, currentMarker)
                        break
                    }
                }
            }
        }
        Logger.log(Log.DEBUG, "MELVOFEN!", "SH.getPairedMarkersAccordingToAudioChannels(): markersArray.size() = " + markersArray.size())
        // Only logs each resulting channel and its marker index, or -1 for a null entry.
        for (j in 0..markersArray.size() - 1)
        {
            val soundChannelIndex = markersArray.keyAt(j)
            val marker = markersArray.get(soundChannelIndex)
            Logger.log(Log.DEBUG, "MELVOFEN!", "SH.getPairedMarkersAccordingToAudioChannels(): Audio channel = $soundChannelIndex, markerIndex = " + (marker?.index
                ?: -1))
        }
        return markersArray
    }

    /**
     * Gets a list of active markers ordered by [MarkerPriority].
     *
     * @return List of active markers
     */
    val activeMarkers: List<Marker>
        get()
        {
            // The TreeSet orders entries by MarkerPriority's comparison and keeps only one of any
            // entries that compare as equal.
            val markers = TreeSet<MarkerPriority>()
            // Scans the eight slots 0 to 7 and skips null or inactive markers.
            for (i in 0..8 - 1)
            {
                val marker = currentDevice.getMarker(i)
                if (marker != null && marker.active)
                {
                    markers.add(MarkerPriority(marker))
                }
            }
            val result = ArrayList<Marker>()
            for (priority in markers)
            {
                result.add(priority.marker)
            }
            return result
        }

    // Leaves the dialog helper without a context or fragment manager until onResume, and stops
    // collecting base logs.
    fun onPause()
    {
        val dialogs = UpdateManager.dialogs
        Logger.log(Log.DEBUG, dialogs.tag, "onPause")
        dialogs.context = null
        dialogs.fragmentManager = null
        baseLogHandler.collecting = false
    }

    // The context and fragment manager are set before the postponed action runs, so that action
    // can use them. The action runs once and is then cleared.
    fun onResume(ctx: BaseActivity)
    {
        val dialogs = UpdateManager.dialogs
        Logger.log(Log.DEBUG, dialogs.tag, "onResume")
        dialogs.context = ctx
        dialogs.fragmentManager = ctx.supportFragmentManager
        // run the action postponed while paused
        dialogs.pendingAction?.invoke()
        dialogs.pendingAction = null
        this.baseLogHandler.collecting = true
    }

    /// Listeners
    fun addListener(listener: DeviceEventListener?, listenerEnumTypes: Array<DeviceEvent>)
    {
        // A null listener is ignored.
        if (listener == null)
        {
            return
        }

        for (type in listenerEnumTypes)
        {
            // The set for each type is created on first use. Its LinkedHashSet keeps registration
            // order and ignores a repeat of the same listener.
            if (listenersByType[type] == null)
            {
                listenersByType[type] = LinkedHashSet()
            }
            listenersByType[type]?.add(listener)
        }
    }

    /**
     * Register listener callback on current device's record button
     *
     * @param listener Record state listener
     */
    fun addRecordListener(listener: DeviceEventHandler.RecordStateListener)
    {
        // Adding a listener that is already present has no effect, because the set ignores
        // duplicates.
        recordListeners.add(listener)
    }

    // Removes the listener only from the given types. A null listener or a type without a set is
    // skipped, and emptied sets stay in the map.
    fun removeListener(
        listener: DeviceEventListener?,
        listenerEnumTypes: Array<DeviceEvent>)
    {
        if (listener == null)
        {
            return
        }

        for (type in listenerEnumTypes)
        {
            if (listenersByType.containsKey(type))
            {
                listenersByType[type]!!.remove(listener)
            }
        }
    }

    /**
     * Unregister listener callback on current device's record button
     *
     * @param listener Record state listener
     */
    fun removeRecordListener(listener: DeviceEventHandler.RecordStateListener)
    {
        // Removing a listener that was never added has no effect.
        recordListeners.remove(listener)
    }

    // records work

    /**
     * Interface that clients use to listen for changes on current device's recording state
     */
    interface RecordStateListener
    {
        /**
         * Recording state of a device has changed
         *
         * @param recording `true` if the device is recording; otherwise `false`
         */
        fun onRecordStateChanged(recording: Boolean)
    }

    // Tracks started activities by class, so two instances of the same activity class count as one
    // source and stopping either one removes it. StartActivity is never tracked.
    class ActivityTracker : com.melvofen.android.MelvofenCapture.ActivityLifecycleLogger()
    {

        val sources = HashSet<Any>()

        /**
         * A null source leaves the set unchanged and only re-applies the rule. While any source
         * exists and the current device is not connected, every link is paused and enabled.
         */
        fun addSource(source: Any?)
        {

            if (source != null)
            {
                sources.add(source)
            }

            if (sources.isNotEmpty() && !currentDevice.connected)
            {
                for (link in ConnectManager.instance.links)
                {
                    link.setPaused(true)
                    link.setEnabled(true)
                }
            }
        }

        /**
         * Returns early while sources remain and the device is not connected. Otherwise every link
         * is disconnected and started again. For example, with two tracked classes and no device,
         * stopping one changes nothing, and stopping the second restarts the links.
         */
        fun removeSource(source: Any?)
        {
            if (source != null)
            {
                sources.remove(source)
            }

            if (sources.isNotEmpty() && !currentDevice.connected)
            {
                return
            }

            for (link in ConnectManager.instance.links)
            {
                link.disconnect()
                link.start()
            }
        }

        /**
         * StartActivity is excluded, so its start does not pause or enable the links.
         */
        override fun onActivityStarted(activity: Activity)
        {
            if (activity.javaClass == StartActivity::class.java)
            {
                return
            }

            addSource(activity.javaClass)
        }

        /**
         * A stopped StartActivity does not trigger the restart in removeSource.
         */
        override fun onActivityStopped(activity: Activity)
        {
            if (activity.javaClass == StartActivity::class.java)
            {
                return
            }

            removeSource(activity.javaClass)
        }

    }
}

/*
 * Keeps one process-wide snapshot of the connected base, its Link and its markers, and publishes
 * it as LiveData for observers. A single listener is registered on the current device, and through
 * a ConnectManager callback on each device that connects later. onEvent builds each new BaseInfo
 * or MelvofenLinkInfo with copy() from the last published value, so fields an event does not touch
 * keep their values. refresh() runs once at construction to publish what the device already
 * reports. Most command methods only queue device commands or set device flags, and the published
 * state changes when the resulting events arrive. All writes use LiveData.setValue, which must run
 * on the main thread.
 */
package app.devicestate

import android.content.Context
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import app.device.monitor.DeviceEventHandler
import app.device.monitor.MelvofenLinkHelper
import app.firmware.FirmwareKeeper
import app.firmware.FirmwareType
import com.melvofen.android.R
import com.melvofen.android.MelvofenCapture
import com.melvofen.android.swivlconnect.device.DeviceCommand
import com.melvofen.android.swivlconnect.device.DectMode
import com.melvofen.android.swivlconnect.device.DeviceKind
import com.melvofen.android.swivlconnect.device.UsbMode
import com.melvofen.android.swivlconnect.device.MarkerColor
import com.melvofen.android.swivlconnect.device.MelvofenDevice
import com.melvofen.android.swivlconnect.device.MelvofenGeneration
import com.melvofen.android.utils.DeviceInfo
import com.melvofen.android.utils.DevicePrefs
import com.google.gson.Gson
import device.events.DeviceCallback
import device.events.DeviceEvent
import device.events.DeviceEventListener
import device.events.LinkEvent
import com.melvofen.android.utils.Logger
import device.protocol.Marker
import device.transport.ConnectManager
import device.transport.DeviceLink
import java.util.Collections

/**
 * Application-wide holder of the Melvofen device state.
 *
 * Listens to [DeviceEvent]s emitted by the currently connected base, turns them into
 * the data holders defined in this package and publishes them as [LiveData].
 */
class DeviceStateStore private constructor() {

    /**
     * Used only by the debug log line for unhandled events.
     */
    private val tag = this::class.java.name

    /**
     * Set once from DeviceEventHandler at construction, then replaced by the listener when another
     * device reports a successful BASE_CONNECT. refresh and most command methods read this field,
     * but setMarkerColor reads DeviceEventHandler.currentDevice instead.
     */
    private var currentDevice: MelvofenDevice = DeviceEventHandler.currentDevice

    // ---------------------------------------------------------------------
    // publicly observable state
    // ---------------------------------------------------------------------
    private val stateData = MutableLiveData<BaseInfo>(BaseInfo())
    /**
     * Full information about the Melvofen base.
     */
    @JvmField
    val state: LiveData<BaseInfo> = stateData

    /**
     * Starts as a default MelvofenLinkInfo. It is rewritten by base info events and by LINK_STATE
     * sub-events, each through copy() from getLinkState().
     */
    private val linkStateData = MutableLiveData<MelvofenLinkInfo>(MelvofenLinkInfo())
    /**
     * Full information about the Link device.
     */
    @JvmField
    val linkState: LiveData<MelvofenLinkInfo> = linkStateData

    /**
     * Another name for state that returns the same LiveData instance.
     */
    val robotInfo: LiveData<BaseInfo>
        get() = state

    /**
     * Another name for linkState that returns the same LiveData instance.
     */
    val linkInfo: LiveData<MelvofenLinkInfo>
        get() = linkState

    /**
     * Starts at 0, takes each LINK_UPDATE_PROGRESS value and is reset to 0 on LINK_CONNECTED.
     */
    private val batteryLevelData = MutableLiveData(0)

    /**
     * Link firmware update progress.
     */
    val batteryLevel: LiveData<Int> = batteryLevelData

    /**
     * Has no initial value, so observers get nothing until a LINK_UPDATE_RESULT event sets it from
     * value2.
     */
    private val muteData = MutableLiveData<Boolean>()
    val mute: LiveData<Boolean> = muteData

    /**
     * Starts at 0, takes each LINK_DECT_UPDATE_PROGRESS value and is reset to 0 on LINK_CONNECTED.
     */
    private val signalData = MutableLiveData(0)
    /**
     * Link DECT update progress.
     */
    val signal: LiveData<Int> = signalData

    /**
     * Has no initial value until a LINK_DECT_UPDATE_RESULT event sets it from value2.
     */
    private val recordingData = MutableLiveData<Boolean>()
    val recording: LiveData<Boolean> = recordingData

    /**
     * Recomputed on BASE_INFO, BASE_ACTIVE and refresh. On marker events it is recomputed only
     * when the event's marker is the primary one.
     */
    private val connectedData = MutableLiveData(false)
    /**
     * True if the primary marker is connected.
     */
    @JvmField
    val connected: LiveData<Boolean> = connectedData

    /**
     * Empty until refresh or the first base or marker event. buildMarkerList may hand back the
     * list object already held here after changing it in place.
     */
    private val markersData = MutableLiveData<List<MarkerInfo>>()
    /**
     * Marker list, rebuilt on base info and marker events.
     */
    @JvmField
    val markers: LiveData<List<MarkerInfo>> = markersData

    // ------------------------------------------------------------------
    // Boolean flags
    // ------------------------------------------------------------------
    private val enabledData = MutableLiveData<Boolean>()
    @JvmField
    val enabled: LiveData<Boolean> = enabledData

    /**
     * Emits isActive each time a new BaseInfo is published, and only while the mapped LiveData has
     * an active observer.
     */
    @JvmField
    val showLink: LiveData<Boolean> = Transformations.map(state) { it.isActive }

    // ---------------------------------------------------------------------
    // DeviceEventListener – keeps all data up-to-date
    // ---------------------------------------------------------------------
    private val listener = object : DeviceEventListener {
        // value and value2 carry payloads that depend on the event. Most branches cast them with
        // "as", so a null or wrong-typed payload throws ClassCastException or
        // NullPointerException.
        override fun onEvent(
            device: MelvofenDevice,
            event: DeviceEvent?,
            value: Any?,
            value2: Any?
        ) {
            // The tracked device changes only on a successful BASE_CONNECT from a different
            // device. Events from any device still reach the when below, and its branches read
            // from that device, not from currentDevice.
            if (currentDevice != device && event == DeviceEvent.BASE_CONNECT) {
                // BASE_CONNECT must carry a Boolean; false leaves the tracked device as it was.
                if (value as Boolean) {
                    currentDevice = device
                }
            }
            when (event) {

                // --------------------------------------------------------------------
                // base connected
                // --------------------------------------------------------------------
                DeviceEvent.BASE_CONNECT -> {
                    // Reads only the version, serial and USB fields. The full snapshot arrives
                    // with BASE_INFO.
                    stateData.value = getCurrentState().copy(
                        baseFirmwareVersion = device.fwVersionString,
                        baseFwVersionNumeric = device.fwVersionNumeric,
                        serialUid = device.getVersionString(),
                        usbChangeModeSupported = device.usbDeviceModeSupported,
                        usbSpeakersConnected = device.usbSpeakersConnected
                    )
                }

                // --------------------------------------------------------------------
                // complete base info received
                // --------------------------------------------------------------------
                DeviceEvent.BASE_INFO, DeviceEvent.BASE_ACTIVE -> {
                    // Rebuilds nearly the whole base snapshot. The DECT firmware fields are not
                    // passed, so they keep the values set by BASE_DECT_FW_VERSION.
                    stateData.value = getCurrentState().copy(
                        serialUid = device.getVersionString(),
                        isActive = device.active,
                        isTracking = device.isIrTracking(),
                        isMarkerLowFrequency = device.latchedFlag == true,
                        isAutoTilt = device.isAutoTilt(),
                        hybridAudioMode = device.usbMode,
                        isUsbDeviceModeConnected = device.usbDeviceModeConnected,
                        generation = device.generation,
                        usbChangeModeSupported = device.usbDeviceModeSupported,
                        aoaProtocolSupported = device.aoaProtocolSupported,
                        audioConnectorType = device.audioConnectorType,
                        name = device.deviceId,
                        baseBattery = device.batteryLevel,
                        baseFirmwareVersion = device.fwVersionString,
                        baseFwOutdated = if (device.fwVersionNumeric != null) {
                            // Runs only when the device reports a numeric version. The result of
                            // this call becomes baseFwOutdated; with no numeric version the flag
                            // is false.
                            FirmwareKeeper.isStoredVersionNewer(
                                device.fwVersionNumeric,
                                FirmwareType.BASE,
                                device.generation.value
                            )
                        } else {
                            false
                        },
                        baseFwVersionNumeric = device.fwVersionNumeric,
                        usbSpeakersConnected = device.usbSpeakersConnected,
                        powerAdapterConnected = device.powerAdapterConnected,
                        )

                    // Recomputed here together with the marker list, so both follow the same base
                    // event.
                    connectedData.value = device.isPrimaryMarkerConnected()

                    markersData.value = buildMarkerList(device)

                    // isConnected is true only if the base is active and reports the Link
                    // connected. On an inactive base the wireless flag is forced to false;
                    // otherwise the previous flag is kept.
                    linkStateData.value = getLinkState().copy(
                        isConnected = device.active && device.linkConnected,
                        isLinkWirelessState = if (device.active) getLinkState().isLinkWirelessState else false,
                        dectMode = device.wirelessLinkState
                    )
                }

                // The safe cast ignores a null or non-ByteArray payload. A version of all zero
                // bytes returns early and leaves the DECT fields unchanged.
                DeviceEvent.BASE_DECT_FW_VERSION -> (value2 as? ByteArray)?.let { version ->
                    if (version.all { it == 0.toByte() }) {
                        return@let
                    }
                    // The outdated check runs before formatting and uses the same raw bytes.
                    val outdated = FirmwareKeeper.isStoredVersionNewer(
                        version,
                        FirmwareType.DECT,
                        device.generation.value
                    )
                    // version comes in reverse order: bytes = [patch, minor, major]
                    val versionString = "${version[2]}.${version[1]}.${version[0]}"
                    // For bytes [5, 0, 2] the string is "2.0.5"; fewer than three bytes throws
                    // IndexOutOfBoundsException. Because this reads stateData.value directly, a
                    // null value stays null.
                    stateData.value = stateData.value?.copy(
                        dectFwVersionNumeric = version,
                        dectFirmwareVersion = versionString,
                        dectFwOutdated = outdated
                    )
                }

                // --------------------------------------------------------------------
                // state related changes – power / mode / tilt etc.
                // --------------------------------------------------------------------
                DeviceEvent.BASE_JACK -> {
                    // Updates only the power adapter flag.
                    stateData.value = getCurrentState().copy(
                        powerAdapterConnected = device.powerAdapterConnected
                    )
                }

                // Updates only the base battery level.
                DeviceEvent.BASE_BATTERY -> {
                    stateData.value = getCurrentState().copy(
                        baseBattery = device.batteryLevel
                    )
                }

                // Updates mode fields only. Activity, generation, battery and firmware fields keep
                // their last values.
                DeviceEvent.BASE_STATE -> {
                    stateData.value = getCurrentState().copy(
                        isTracking = device.isIrTracking(),
                        isMarkerLowFrequency = device.latchedFlag == true,
                        isAutoTilt = device.isAutoTilt(),
                        hybridAudioMode = device.usbMode,
                        isUsbDeviceModeConnected = device.usbDeviceModeConnected,
                        audioConnectorType = device.audioConnectorType
                    )
                }

                // --------------------------------------------------------------------
                // marker list related
                // --------------------------------------------------------------------
                DeviceEvent.BASE_PRIMARY_MARKER_CHANGED -> {
                    // Rebuilds only the marker list; connected is not recomputed here.
                    markersData.value = buildMarkerList(device)
                }

                // These events must carry the changed Marker as value. The list is rebuilt for
                // every one of them, but connected only when that marker is primary.
                DeviceEvent.MARKER_CONNECT, DeviceEvent.MARKER_ACTIVE,
                DeviceEvent.MARKER_BATTERY, DeviceEvent.MARKER_FW_VERSION, DeviceEvent.MARKER_COLOR -> {
                    if ((value as Marker).primary) {
                        connectedData.value = device.isPrimaryMarkerConnected()
                    }
                    markersData.value = buildMarkerList(device)
                }

                // --------------------------------------------------------------------
                // link related
                // --------------------------------------------------------------------
                DeviceEvent.LINK_STATE -> {

                    // A value that is not a LinkEvent throws ClassCastException.
                    // Sub-states with no branch still reach the persistence step below.
                    when (value as LinkEvent) {

                        // Handles both connect and disconnect, because isConnected is read from
                        // device.linkConnected.
                        LinkEvent.LINK_CONNECTED -> {
                            linkStateData.value = getLinkState().copy(
                                isConnected = device.linkConnected,
                                dectMode = device.wirelessLinkState
                            )

                            // updateInProgress is cleared in both cases. On disconnect it also
                            // clears deviceRecentlyDisconnected and cancels the pending
                            // connectJob, if there is one.
                            run {

                                val isConnected = device.linkConnected
                                MelvofenLinkHelper.updateInProgress = false

                                if (!isConnected) {
                                    MelvofenLinkHelper.deviceRecentlyDisconnected = false
                                    android.util.Log.d(
                                        "f7.u",
                                        "deviceRecentlyDisconnected = ${MelvofenLinkHelper.deviceRecentlyDisconnected}"
                                    )

                                    MelvofenLinkHelper.connectJob?.cancel()
                                }
                            }

                            // reset to default
                            batteryLevelData.value = 0
                            signalData.value = 0
                        }

                        // value2 must be a non-null Boolean. dectMode is left unchanged here.
                        LinkEvent.LINK_CONNECTED_WIRELESS -> {
                            linkStateData.value = getLinkState().copy(
                                isConnected = device.linkConnected,
                                isLinkWirelessState = value2 as Boolean
                            )
                        }

                        // Stores the payload as it is; a payload that is not a ByteArray throws.
                        LinkEvent.LINK_DECT_FW_VERSION_NUMERIC -> {
                            linkStateData.value = getLinkState().copy(
                                dectFwVersion = value2 as ByteArray
                            )
                        }

                        LinkEvent.LINK_FW_VERSION_NUMERIC -> {
                            // The safe cast means a missing payload sets fwVersion to null and
                            // keeps the old string and outdated flag. Each of the three
                            // assignments below publishes on its own, so observers see the bytes
                            // before the string and the outdated flag.
                            val linkVersion = value2 as? ByteArray
                            linkStateData.value = getLinkState().copy(
                                fwVersion = linkVersion
                            )
                            linkVersion?.let {
                                // Each byte is zero-padded to two digits and read in reverse
                                // order. For example, bytes [7, 3, 1] give "01.03.07".
                                val major = "%02d".format(it[2].toInt())
                                val minor = "%02d".format(it[1].toInt())
                                val patch = "%02d".format(it[0].toInt())
                                val linkVersionString = "$major.$minor.$patch"
                                linkStateData.value = getLinkState().copy(
                                    fwVersionAsString = linkVersionString
                                )
                                val version = it
                                // Generation 0 is used when the device reports no generation.
                                val generation = device.generation?.value ?: 0
                                linkStateData.value = getLinkState().copy(
                                    fwOutdated = FirmwareKeeper.isStoredVersionNewer(
                                        version,
                                        FirmwareType.LINK,
                                        generation
                                    )
                                )
                            }
                        }

                        // value2 must be a DectMode; null or another type throws.
                        LinkEvent.LINK_DECT_MODE -> {
                            linkStateData.value =
                                getLinkState().copy(
                                    dectMode = value2 as DectMode
                                )
                        }

                        // This sub-event and the three below only forward value2 to the standalone
                        // LiveData fields. value2 must be an Int here and a Boolean for the two
                        // result events.
                        LinkEvent.LINK_DECT_UPDATE_PROGRESS -> {
                            signalData.value = value2 as Int
                        }

                        LinkEvent.LINK_UPDATE_PROGRESS -> {
                            batteryLevelData.value = value2 as Int
                        }

                        LinkEvent.LINK_DECT_UPDATE_RESULT -> {
                            recordingData.value = value2 as Boolean
                        }

                        LinkEvent.LINK_UPDATE_RESULT -> {
                            muteData.value = value2 as Boolean
                        }

                        else -> {
                        }
                    }

                    // Runs after every LINK_STATE sub-event, including those with no branch, once
                    // a Link firmware version is known. It saves a DeviceInfo for the Link to
                    // preferences as JSON.
                    getLinkState().fwVersion?.let {

                        // The saved entry is loaded only when none is in memory. The assignment
                        // below then replaces it.
                        if (DevicePrefs.link == null) {
                            DevicePrefs.link = DevicePrefs.loadLink()
                        }

                        // The outdated flag is stored twice in the DeviceInfo: as a Boolean and as
                        // 1 or 0.
                        val isOutdated = if (getLinkState().fwOutdated) 1 else 0

                        DevicePrefs.link = DeviceInfo(
                            null,
                            null,
                            null,
                            true,
                            R.drawable.ic_link,
                            getLinkState().fwVersion,
                            getLinkState().fwVersionAsString,
                            getLinkState().fwOutdated,
                            isOutdated,
                            null
                        )

                        // The app context resolves the preference key string. Gson serializes the
                        // DeviceInfo just assigned.
                        val context: Context = MelvofenCapture.getAppContext()
                        val json = Gson().toJson(DevicePrefs.link)
                        DevicePrefs.putPrefString(context.getString(R.string.link_key), json)
                    }
                }


                else -> {
                    // Events with no branch above are only logged at debug level.
                    Log.d(tag, "It is currently not handled events.")
                }
            }
        }
    }

    /**
     * Order matters here. The ConnectManager callback covers devices that connect later,
     * addListener covers the device already current, and refresh then publishes that device's
     * state. onResult and onError do nothing.
     */
    init {
        val deviceCallback = object : DeviceCallback {
            override fun onConnected(device: MelvofenDevice) {
                // The listener subscribes to every DeviceEvent value, so the when in onEvent also
                // sees events it only logs.
                device.addListener(listener, *DeviceEvent.values())
            }

            override fun onResult(result: DeviceLink?) {
            }

            override fun onError(error: Exception?, link: DeviceLink?) {
            }
        }

        ConnectManager.instance.listeners.add(deviceCallback)
        currentDevice.addListener(listener, *DeviceEvent.values())
        // make sure the initial snapshot is published
        refresh()
    }

    /**
     * The result is never null. A missing state or generation yields MELVOFEN_UNKNOWN_GENERATION.
     */
    fun getGeneration(): MelvofenGeneration? {
        return state.value?.generation ?: MelvofenGeneration.MELVOFEN_UNKNOWN_GENERATION
    }

    /**
     * The !! cannot throw, because getGeneration falls back to an enum constant when the state or
     * its generation is missing.
     */
    fun currentGeneration(): MelvofenGeneration = getGeneration()!!

    /**
     * Falls back to a fresh BaseInfo when nothing is published, so every copy() in onEvent has a
     * non-null base.
     */
    fun getCurrentState(): BaseInfo {
        return stateData.value ?: BaseInfo()
    }

    /**
     * Falls back to a fresh MelvofenLinkInfo when nothing is published.
     */
    fun getLinkState(): MelvofenLinkInfo {
        return linkStateData.value ?: MelvofenLinkInfo()
    }

    // ---------------------------------------------------------------------
    // helpers
    // ---------------------------------------------------------------------

    private fun buildMarkerList(device: MelvofenDevice): MutableList<MarkerInfo> {
        // Scans marker slots 0 to 7 on the device. Empty or inactive slots are left out of the new
        // list.
        val newList = mutableListOf<MarkerInfo>()
        for (i in 0 until 8) {
            val m = device.getMarker(i)
            if (m != null && m.active) {
                // A null color becomes MarkerColor.NONE, so the color!! below cannot throw.
                val color = if (m.color != null) m.color else MarkerColor.NONE
                newList.add(
                    MarkerInfo(
                        m.name,
                        m.index,
                        m.active,
                        m.primary,
                        m.externalMic,
                        m.charging,
                        color!!,
                        0,
                        m.battery,
                        FirmwareKeeper.isStoredVersionNewer(
                            m.firmwareVersion,
                            FirmwareType.MARKER,
                            m.status.ordinal
                        ),
                        m.getFirmwareVersion(),
                        m.status
                    )
                )
            }
        }

        // Reuses the published list object when it is a MutableList, so existing entries are
        // updated in place and keep their identity. Otherwise it starts from an empty list. The
        // result is assigned back to markersData, and setValue notifies observers even when it is
        // the same object.
        val currentList = markersData.value as? MutableList<MarkerInfo> ?: mutableListOf()
        // Entries whose index is missing from the new list are removed. Remaining entries are
        // matched by index and their fields are copied, and unmatched new markers are appended.
        currentList.retainAll { c -> newList.any { it.index == c.index } }
        // Example: the current indices are [1, 3] and the new ones are [3, 4]. retainAll drops 1,
        // the loop copies index 3's fields from the new entry, then appends 4, which gives [3, 4]
        // before sorting. The continue@outer keeps a matched marker from being appended a second
        // time.
        run {
            outer@ for (m in newList) {
                for (c in currentList) {
                    if (m.index == c.index) {
                        c.ipui = m.ipui
                        c.audioLevel = m.audioLevel
                        c.batteryLevel = m.batteryLevel
                        c.color = m.color
                        c.isPrimary = m.isPrimary
                        c.isExternalMic = m.isExternalMic
                        c.isCharging = m.isCharging
                        c.fwOutdated = m.fwOutdated
                        c.fwVersionStr = m.fwVersionStr
                        c.generation = m.generation
                        continue@outer
                    }
                }
                currentList.add(m)
            }
        }
        // Sorts by MarkerInfo's natural order (its compareTo). Lists with zero or one entry are
        // returned as they are.
        if (currentList.size > 1) {
            Collections.sort(currentList)
        }
        return currentList
    }

    /**
     * Rebuilds the snapshot from the currently connected device.
     */
    fun refresh() {
        // Does nothing while the device is inactive, so the state, markers and connected flag keep
        // their last values. isMarkerLowFrequency and the DECT fields are not set here and stay as
        // published.
        val device = currentDevice
        if (device.active) {
            stateData.value = getCurrentState().copy(
                baseFirmwareVersion = device.fwVersionString,
                serialUid = device.getVersionString(),
                isActive = device.active,
                isTracking = device.isIrTracking(),
                isAutoTilt = device.isAutoTilt(),
                hybridAudioMode = device.usbMode,
                isUsbDeviceModeConnected = device.usbDeviceModeConnected,
                generation = device.generation,
                usbChangeModeSupported = device.usbDeviceModeSupported,
                aoaProtocolSupported = device.aoaProtocolSupported,
                audioConnectorType = device.audioConnectorType,
                name = device.deviceId,
                baseBattery = device.batteryLevel,
                baseFwOutdated = FirmwareKeeper.isStoredVersionNewer(
                    device.fwVersionNumeric,
                    FirmwareType.BASE,
                    device.generation.value
                ),
                usbSpeakersConnected = device.usbSpeakersConnected,
                powerAdapterConnected = device.powerAdapterConnected
            )
            connectedData.value = device.isPrimaryMarkerConnected()
            markersData.value = buildMarkerList(device)
        }
    }

    /**
     * Given a marker item position, sets its color. This change will be sent to a Melvofen base as well.
     *
     * @param position   Index of a Marker.
     * @param colorValue Color of a Marker.
     */

    fun setMarkerColor(position: Int, colorValue: MarkerColor?) {
        // The marker comes from DeviceEventHandler.currentDevice, not from the store's tracked
        // device. The command goes through the marker's own device.
        val marker: Marker? = DeviceEventHandler.currentDevice.getMarker(position)

        // Nothing is queued for an absent or inactive marker, a null color, or a color the marker
        // already has.
        if (marker != null && marker.active) {

            if (colorValue != null && marker.color != colorValue) {

                // The command carries the marker's own index and the color's enum ordinal; the
                // third MarkerColor constant is sent as 2. The published list changes only when
                // the MARKER_COLOR event arrives.
                val index = marker.index
                val color = colorValue.ordinal

                val commandSender = marker.device.commandSender
                commandSender.pending.add(
                    commandSender.PendingCommand(
                        DeviceCommand.SET_MARKER_COLOR_LABEL,
                        intArrayOf(index, color)
                    )
                )
            }
        }
    }

    /**
     * No command is queued if the base is inactive or the marker at that position is already
     * primary.
     */
    fun setPrimaryMarker(markerPosition: Int) {

        val device = currentDevice

        // markers is indexed only when the base is active. A position outside the array then
        // throws; the marker list follows on BASE_PRIMARY_MARKER_CHANGED.
        if (device.active && !device.markers[markerPosition].primary) {

            val commandSender = device.commandSender

            commandSender.pending.add(
                commandSender.PendingCommand(
                    DeviceCommand.SET_PRIMARY_MARKER,
                    markerPosition
                )
            )
        }
    }

    /**
     * Records the requested tilt on the device and flags a status request, without queuing a
     * command here. Passing the value already requested does nothing.
     */
    fun setRequiredAutoTilt(requiredAutoTilt: Boolean) {

        val device = currentDevice

        if (device.requestedAutoTilt != requiredAutoTilt) {

            device.requestedAutoTilt = requiredAutoTilt

            device.commandSender.statusRequested = true
            Logger.log(
                3,
                "MelvofenDevice",
                "setRequiredAutoTilt: $requiredAutoTilt"
            )
        }
    }

    /**
     * Queues a command only if the published Link state says connected and the base is active.
     */
    fun setLinkDectMode(dectMode: DectMode) {

        if (getLinkState().isConnected) {

            val device = currentDevice

            // A mode equal to the device's current wirelessLinkState is not sent again. The
            // published dectMode changes only when a LINK_DECT_MODE or base info event arrives.
            if (device.active && device.wirelessLinkState != dectMode) {

                val commandSender = device.commandSender

                commandSender.pending.add(
                    commandSender.PendingCommand(DeviceCommand.SET_LINK_DECT_MODE, dectMode)
                )
            }
        }
    }

    /**
     * Sets target volumes directly on the device's markers instead of queuing a device command.
     * The primary marker is skipped in both directions.
     */
    fun setMarkersEnabled(enable: Boolean) {
        val device = currentDevice
        for (marker in device.markers) {
            if (!marker.primary) {
                marker.setTargetVolume(if (enable) marker.retryCount else 0)
            }
        }
    }

    // ---------------------------------------------------------------------
    // singleton accessor
    // ---------------------------------------------------------------------
    companion object {
        /**
         * Java callers reach the singleton through DeviceStateStore.getInstance().
         */
        @JvmStatic
        fun getInstance(): DeviceStateStore = InstanceHolder.instance
    }

    /**
     * The JVM initializes InstanceHolder on first access, so the constructor and its listener
     * registration run once and only when first needed.
     */
    private object InstanceHolder {
        @JvmStatic
        val instance = DeviceStateStore()
    }
}

/**
 * Named-argument copies of the Java state holders, in the form of Kotlin data class copies.
 */
fun BaseInfo.copy(
    serialUid: String? = this.serialUid, isActive: Boolean = this.isActive, isTracking: Boolean = this.isTracking,
    isMarkerLowFrequency: Boolean = this.isMarkerLowFrequency, isAutoTilt: Boolean = this.isAutoTilt,
    hybridAudioMode: UsbMode? = this.hybridAudioMode, isUsbDeviceModeConnected: Boolean = this.usbDeviceModeConnected,
    generation: MelvofenGeneration = this.generation, usbChangeModeSupported: Boolean = this.usbChangeModeSupported,
    aoaProtocolSupported: Boolean = this.aoaProtocolSupported, audioConnectorType: DeviceKind? = this.audioConnectorType,
    name: String = this.name, baseBattery: Int? = this.baseBattery, baseFirmwareVersion: String? = this.baseFirmwareVersion,
    baseFwOutdated: Boolean = this.baseFwOutdated, baseFwVersionNumeric: ByteArray? = this.baseFwVersionNumeric,
    dectFirmwareVersion: String? = this.dectFirmwareVersion, dectFwVersionNumeric: ByteArray? = this.dectFwVersionNumeric,
    dectFwOutdated: Boolean = this.dectFwOutdated, usbSpeakersConnected: Boolean = this.usbSpeakersConnected,
    powerAdapterConnected: Boolean? = this.powerAdapterConnected
) = BaseInfo(
    serialUid, isActive, isTracking, isMarkerLowFrequency, isAutoTilt, hybridAudioMode, isUsbDeviceModeConnected,
    generation, usbChangeModeSupported, aoaProtocolSupported, audioConnectorType, name, baseBattery, baseFirmwareVersion,
    baseFwOutdated, baseFwVersionNumeric, dectFirmwareVersion, dectFwVersionNumeric, dectFwOutdated, usbSpeakersConnected,
    powerAdapterConnected
)

/**
 * Each parameter defaults to the receiver's current value, so callers name only the fields they
 * change and get a new instance. The positional arguments must follow the order of
 * MelvofenLinkInfo's constructor.
 */
fun MelvofenLinkInfo.copy(
    isConnected: Boolean = this.isConnected, dectMode: DectMode? = this.dectMode,
    isLinkWirelessState: Boolean? = this.isLinkWirelessState, fwVersion: ByteArray? = this.fwVersion,
    fwVersionAsString: String? = this.fwVersionAsString, fwOutdated: Boolean = this.fwOutdated,
    dectFwVersion: ByteArray? = this.dectFwVersion
) = MelvofenLinkInfo(isConnected, dectMode, isLinkWirelessState, fwVersion, fwVersionAsString, fwOutdated, dectFwVersion)

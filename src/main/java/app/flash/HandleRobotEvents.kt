package app.flash

import device.events.ConfigKey
import device.events.DeviceEvent
import kotlinx.coroutines.delay

suspend fun handleRobotEvents() {
    // Waits 400 ms before taking the snapshot, so events queued during the wait are included in
    // this batch.
    delay(400)

    val manager = FlashManager
    // A copy, so clearing pendingEvents below does not empty the list the checks read.
    val events = FlashManager.pendingEvents.toList()

    // A marker-connect event whose marker list grew since the last check
    fun isMarkerConnected(): Boolean {
        val event = events.firstOrNull { it.event == DeviceEvent.MARKER_CONNECT } ?: return false
        val markers = manager.getMarkers(event.marker)
        if (markers.size > (manager.knownMarkers?.size ?: 0)) {
            manager.knownMarkers = markers
            return true
        }
        return false
    }

    // A marker-connect event whose marker list shrank since the last check
    fun isMarkerDisconnected(): Boolean {
        val event = events.firstOrNull { it.event == DeviceEvent.MARKER_CONNECT } ?: return false
        val markers = manager.getMarkers(event.marker)
        if (markers.size < (manager.knownMarkers?.size ?: 0)) {
            manager.knownMarkers = markers
            return true
        }
        return false
    }

    // Branch order sets priority: base events beat marker changes, which beat tracking changes.
    // Only one status is reported per batch.
    val flashStatus =
        when {
            events.any { (it.event == DeviceEvent.BASE_ACTIVE || it.event == DeviceEvent.BASE_CONNECT) && it.marker.bootMode } ->
                FlashStatus.ROBOT_CONNECTED
            events.any { (it.event == DeviceEvent.BASE_ACTIVE || it.event == DeviceEvent.BASE_CONNECT) && !it.marker.bootMode } ->
                FlashStatus.ROBOT_DISCONNECTED
            // Both marker checks read the first MARKER_CONNECT event. A null knownMarkers counts
            // as 0, and an unchanged count reports neither.
            isMarkerConnected() -> FlashStatus.MARKER_CONNECTED
            isMarkerDisconnected() -> FlashStatus.MARKER_DISCONNECTED
            events.any { it.event == DeviceEvent.BASE_STATE && it.marker.activate() && it.value == ConfigKey.IR_TRACKING } ->
                FlashStatus.TRACKING_ON
            events.any { it.event == DeviceEvent.BASE_STATE && !it.marker.activate() && it.value == ConfigKey.IR_TRACKING } ->
                FlashStatus.TRACKING_OFF
            else -> FlashStatus.UNKNOWN
        }
    // Cleared only after the status is derived, so each batch is reported once.
    manager.pendingEvents.clear()

    manager.eventStore.events.add(flashStatus)
    manager.listeners.forEach {
        it.onStatusChanged(flashStatus)
    }
    manager.scope?.cancel()
}

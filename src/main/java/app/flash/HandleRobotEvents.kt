/*
 * Turns the events queued on FlashManager into one FlashStatus. After a short wait it copies
 * pendingEvents and takes the first case that matches, in this order: robot connect, robot
 * disconnect, marker count up, marker count down, IR tracking on, IR tracking off. It then clears
 * the queue, records the status in eventList, notifies every listener and cancels
 * FlashManager.job. The marker checks compare against FlashManager.markers and overwrite it
 * whenever the count changes, so that field carries state from one run to the next.
 */
package app.flash

import device.events.ConfigKey
import device.events.DeviceEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// the block FlashManager launches from Java
@JvmField
val handleRobotEventsBlock: suspend CoroutineScope.() -> Unit = { handleRobotEvents() }

suspend fun handleRobotEvents() {
    // Events queued during these 400 ms are included in the snapshot taken below.
    delay(400)

    val manager = FlashManager.INSTANCE
    val events = FlashManager.pendingEvents.toList()

    // A marker-connect event whose marker list grew since the last check
    fun isMarkerConnected(): Boolean {
        val event = events.firstOrNull { it.type == DeviceEvent.MARKER_CONNECT } ?: return false
        val markers = manager.getConnectedMarkers(event.device)
        // A null stored list counts as zero, so 2 connected markers against none stored returns
        // true and stores the 2.
        if (markers.size > (FlashManager.markers?.size ?: 0)) {
            FlashManager.markers = markers
            return true
        }
        return false
    }

    // A marker-connect event whose marker list shrank since the last check
    fun isMarkerDisconnected(): Boolean {
        val event = events.firstOrNull { it.type == DeviceEvent.MARKER_CONNECT } ?: return false
        val markers = manager.getConnectedMarkers(event.device)
        // Reached only when the connect check found no growth; for example 1 marker now against 3
        // stored returns true and stores the 1.
        if (markers.size < (FlashManager.markers?.size ?: 0)) {
            FlashManager.markers = markers
            return true
        }
        return false
    }

    val flashStatus =
        when {
            // A true connect or active payload wins even when a false one is also queued.
            events.any { (it.type == DeviceEvent.BASE_ACTIVE || it.type == DeviceEvent.BASE_CONNECT) && it.payload == true } ->
                FlashStatus.ROBOT_CONNECTED
            events.any { (it.type == DeviceEvent.BASE_ACTIVE || it.type == DeviceEvent.BASE_CONNECT) && it.payload == false } ->
                FlashStatus.ROBOT_DISCONNECTED
            isMarkerConnected() -> FlashStatus.MARKER_CONNECTED
            isMarkerDisconnected() -> FlashStatus.MARKER_DISCONNECTED
            events.any { it.type == DeviceEvent.BASE_STATE && it.device.irTracking == true && it.payload == ConfigKey.IR_TRACKING } ->
                FlashStatus.TRACKING_ON
            // The IR cases need a BASE_STATE event whose payload is IR_TRACKING; the device's
            // irTracking flag decides on or off, and a null flag counts as off.
            events.any { it.type == DeviceEvent.BASE_STATE && it.device.irTracking != true && it.payload == ConfigKey.IR_TRACKING } ->
                FlashStatus.TRACKING_OFF
            else -> FlashStatus.UNKNOWN
        }
    FlashManager.pendingEvents.clear()

    FlashManager.eventList.statuses.add(flashStatus)
    FlashManager.listeners.forEach {
        it.onStatusChanged(flashStatus)
    }
    FlashManager.job?.cancel()
}

/*
 * After a short pause, opens the marker settings popup beside a visible, active marker row that is
 * not already pending. The marker is mapped to its adapter position and holder, then recorded in
 * pendingColorLevel. The tip is shut before the settings window is configured, shown and tracked
 * as the current popup.
 */
package priteto

import android.view.Gravity
import com.melvofen.android.R
import com.melvofen.android.capture.mm.MarkerSettingsPopupView
import app.device.monitor.DeviceEventHandler
import java.lang.ref.WeakReference
import kotlinx.coroutines.delay
import app.devicestate.MarkerInfo

internal suspend fun handleMarkersChargeCoroutine(
    manager: PriteToFragment,
    marker: MarkerInfo
) {
    delay(200L)

    val adapter = manager.priteToAdapter

    // Adapter position whose entry points at the marker's index in the list
    val indexInList = adapter.markers.indexOf(marker)
    // Reverse lookup over positionToIndex: a marker at list index 2 with entry 5→2 gives position
    // 5, and a marker absent from the list gives null.
    val position = if (indexInList >= 0) {
        adapter.positionToIndex.entries
            .firstOrNull { it.value == indexInList }
            ?.key
    } else null

    val pos = position ?: return

    val holder = manager.binding.recyclerMarkers
        .findViewHolderForAdapterPosition(pos) as? MarkerViewHolder ?: run {
        return
    }

    val markerId = marker.index
    // A marker equal to pendingColorLevel is ignored; the id is stored before the isActive check,
    // so inactive markers block repeats too.
    if (markerId == manager.pendingColorLevel) {
        return
    }
    manager.pendingColorLevel = markerId

    val popupManager = manager.priteToPopupViewManager

    val anchor = holder.markerImage

    if (!marker.isActive) return

    // Setting firstOpen also makes openMarkerTipDelayedCoroutine skip its tip.
    popupManager.firstOpen = true
    popupManager.tipPopup.dismiss()
    popupManager.pendingLevel = marker.index

    (PopupViewUtils.findPopupView(popupManager.audioVolumePopupWindow, "audioVolumePopupWindow.contentView", R.id.markerSettingsView) as MarkerSettingsPopupView)
        .setPMsuggestionMode(true)

    (PopupViewUtils.findPopupView(popupManager.audioVolumePopupWindow, "audioVolumePopupWindow.contentView", R.id.markerSettingsView) as MarkerSettingsPopupView)
        .bindMarker(DeviceEventHandler.currentDevice.getMarker(marker.index))

    val location = popupManager.computeAnchorPoint(anchor, marker.isPrimary)

    popupManager.audioVolumePopupWindow.showAtLocation(
        anchor,
        Gravity.NO_GRAVITY,
        location.x,
        location.y
    )

    (PopupViewUtils.findPopupView(popupManager.audioVolumePopupWindow, "audioVolumePopupWindow.contentView", R.id.markerSettingsView) as MarkerSettingsPopupView)
        .setOnUseAsPrimaryClick {
            MarkerPopupController.selectMarker(popupManager, marker.index)
            popupManager.audioVolumePopupWindow.dismiss()
        }

    // Another tracked popup is closed first; the weak reference won't keep this window alive.
    popupManager.popupRef?.get()?.takeIf { it !== popupManager.audioVolumePopupWindow }?.dismiss()
    popupManager.popupRef = WeakReference(popupManager.audioVolumePopupWindow)
}

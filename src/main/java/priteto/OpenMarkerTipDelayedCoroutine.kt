/*
 * After a delay, shows the one-time marker tip above the level bar, aligned to the marker icon,
 * and clears the first_open_mm_panel preference.
 */
package priteto

import android.view.Gravity
import android.view.View
import com.melvofen.android.R
import kotlinx.coroutines.delay

internal suspend fun openMarkerTipDelayedCoroutine(
    fragment: PriteToFragment
) {
    val delayMs = fragment.CHARGE_CHECK_DELAY
    delay(delayMs)
    val popupManager = fragment.priteToPopupViewManager

    // The tip needs showTip set, no marker settings popup opened first, and both views still
    // alive.
    if (!popupManager.showTip || popupManager.firstOpen) return
    val levelBar = popupManager.levelBarRef?.get() ?: return
    val iconView = popupManager.iconRef?.get() ?: return

    popupManager.pendingLevel = popupManager.selectedMarkerId
    // Clearing showTip makes the tip one-shot.
    popupManager.showTip = false

    val coords = IntArray(2)
    levelBar.getLocationInWindow(coords)

    val unspecifiedSpec = View.MeasureSpec.makeMeasureSpec(
        0,
        View.MeasureSpec.UNSPECIFIED
    )
    popupManager.tipPopup.contentView.measure(unspecifiedSpec, unspecifiedSpec)

    // Icon style 3 pulls the tip back by 24% of the icon width
    val markerSizeOffset = if (popupManager.iconIndex == 3) (iconView.width * 0.24).toInt()
    else 0

    // E.g. bar at (100,400), tip 80x40, icon 48 wide, icon style 3 (offset 11), popupWidth 10: x =
    // 100-80+24+10-11 = 43, and y sits the tip height plus popupHeight above the bar.
    val popupX = coords[0] - popupManager.tipPopup.contentView.measuredWidth +
            (iconView.width / 2) +
            popupManager.popupWidth -
            markerSizeOffset
    val popupY = coords[1] - popupManager.tipPopup.contentView.measuredHeight -
            popupManager.popupHeight

    popupManager.tipPopup.showAtLocation(
        levelBar,
        Gravity.NO_GRAVITY,
        popupX,
        popupY
    )

    val prefs = popupManager.prefs.value as android.content.SharedPreferences
    prefs.edit()
        .putBoolean(
            popupManager.context.getString(R.string.first_open_mm_panel),
            false
        )
        .apply()
}

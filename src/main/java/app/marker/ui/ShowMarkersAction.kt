/*
 * Invoked with a Boolean it ignores, it shows the markers tip on whichever fragment the robot
 * panel refers to.
 */
package app.marker.ui

import app.capture.CaptureFragment
import app.home.ConnectorType
import app.home.HomeScreenFragment
import com.melvofen.android.capture.ui.views.robotpanel.RobotPanelView

internal class ShowMarkersAction(private val robotPanel: RobotPanelView) : (Boolean) -> Unit {

    override fun invoke(p1: Boolean) {
        val connectorType = ConnectorType.MARKERS
        val ref = robotPanel.fragmentRef.get()
        // A cleared reference or any other fragment type does nothing.
        when (ref) {
            is HomeScreenFragment -> ref.showTipForState(connectorType, null)
            is CaptureFragment -> ref.showTipForState(connectorType, null)
        }
    }
}

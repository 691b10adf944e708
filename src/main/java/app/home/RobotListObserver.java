/*
 * Pushes each emitted marker list into the home screen's robot panel view. It reads the panel from
 * the fragment's view binding on every change, so the binding must exist when the list emits.
 */
package app.home;

import androidx.lifecycle.Observer;

import app.devicestate.MarkerInfo;

import com.melvofen.android.capture.ui.views.robotpanel.RobotPanelView;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class RobotListObserver implements Observer {

    public final HomeScreenFragment fragment;

    @Override
    public final void onChanged(Object obj) {
        List<MarkerInfo> markers = (List) obj;
        RobotPanelView robotPanel = this.fragment.getViewDataBinding().robotPanelView;

        // A null list makes this check throw NullPointerException before the panel is touched.
        Intrinsics.checkNotNullExpressionValue(markers, "it");
        robotPanel.setMarkers(markers);
    }

    public RobotListObserver(HomeScreenFragment fragment) {
        this.fragment = fragment;
    }
}

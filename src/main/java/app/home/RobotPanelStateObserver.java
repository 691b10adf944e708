/*
 * Forwards each link state emission to the home screen's robot panel. The panel is looked up
 * through the fragment's view binding on each change.
 */
package app.home;

import androidx.lifecycle.Observer;

import app.devicestate.MelvofenLinkInfo;

import com.melvofen.android.capture.ui.views.robotpanel.RobotPanelView;

import kotlin.jvm.internal.Intrinsics;

public final class RobotPanelStateObserver implements Observer {

    public final HomeScreenFragment fragment;

    @Override
    public final void onChanged(Object obj) {
        MelvofenLinkInfo linkState = (MelvofenLinkInfo) obj;
        RobotPanelView robotPanel = this.fragment.getViewDataBinding().robotPanelView;

        // A null emission throws NullPointerException here, so updateLinkState never receives
        // null.
        Intrinsics.checkNotNullExpressionValue(linkState, "it");
        robotPanel.updateLinkState(linkState);
    }

    public RobotPanelStateObserver(HomeScreenFragment fragment) {
        this.fragment = fragment;
    }
}

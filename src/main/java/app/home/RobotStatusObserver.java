/*
 * Updates the home screen for each base status emission: the robot panel gets the new state, then
 * the not-connected overlay and its connect-robot text are shown or hidden. Whether the overlay
 * shows depends on the emitted state, the robot generation from DeviceStateStore and the current
 * value of the panel view model's connectionStatus.
 */
package app.home;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;

import app.recorder.RecorderInclusionBinding;
import app.devicestate.BaseInfo;
import app.devicestate.DeviceStateStore;

import com.melvofen.android.capture.ui.views.robotpanel.RobotPanelView;
import com.melvofen.android.swivlconnect.device.MelvofenGeneration;

import kotlin.jvm.internal.Intrinsics;

import java.util.Objects;

public final class RobotStatusObserver implements Observer {

    public final HomeScreenFragment fragment;

    @Override
    public final void onChanged(Object obj) {
        BaseInfo state = (BaseInfo) obj;
        RobotPanelView robotPanel = this.fragment.getViewDataBinding().robotPanelView;
        Intrinsics.checkNotNullExpressionValue(state, "it");
        robotPanel.bindRobotState(state);
        RecorderInclusionBinding recorderData = this.fragment.getViewDataBinding().viewRobotNotConnected;
        Intrinsics.checkNotNullExpressionValue(recorderData, "viewDataBinding.viewRobotNotConnected");
        ConstraintLayout constraintLayout = (ConstraintLayout) recorderData.root;
        Intrinsics.checkNotNullExpressionValue(constraintLayout, "viewDataBinding.viewRobotNotConnected.root");
        boolean showWarning = false;
        // Active base: the overlay shows only for a G2 robot whose connectionStatus value is also
        // active; any other generation hides it.
        if (state.isActive) {
            PanelViewModel model = this.fragment.getViewModel();
            Objects.requireNonNull(model);
            if (DeviceStateStore.getInstance().getGeneration() == MelvofenGeneration.MELVOFEN_G2) {
                // This reads the LiveData's current value, which can be null before the first
                // emission; null leaves the overlay hidden.
                BaseInfo robotInfo = model.connectionStatus.getValue();
                if (robotInfo != null && robotInfo.isActive) {
                    showWarning = true;
                }
            }
        } else {
            // Inactive base: the overlay always shows, whatever the generation.
            showWarning = true;
        }
        // The connect-robot text shows only for an inactive base, so an active G2 base gets the
        // view without that text.
        int i = View.GONE;
        constraintLayout.setVisibility(showWarning ? View.VISIBLE : View.GONE);
        TextView textView = (TextView) this.fragment.getViewDataBinding().viewRobotNotConnected.textConnectRobot;

        Intrinsics.checkNotNullExpressionValue(textView, "viewDataBinding.viewRobo…onnected.textConnectRobot");
        // Trace: inactive base gives overlay and text visible; active G2 base gives overlay
        // visible, text gone; active non-G2 base gives both gone.
        if (!state.isActive) {
            i = View.VISIBLE;
        }
        textView.setVisibility(i);
    }

    public RobotStatusObserver(HomeScreenFragment fragment) {
        this.fragment = fragment;
    }
}

package app.recorder;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.melvofen.android.R;

/**
 * Binding of the home screen's "robot not connected" view (view_robot_not_connected in
 * fragment_home_screen): its root and the text_connect_robot text.
 */
public final class RecorderInclusionBinding {
    public final ConstraintLayout root;
    public final TextView textConnectRobot;

    public RecorderInclusionBinding(ConstraintLayout root, TextView textConnectRobot) {
        this.root = root;
        this.textConnectRobot = textConnectRobot;
    }

    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * view must itself be a ConstraintLayout, or the cast throws ClassCastException.
     */
    public static RecorderInclusionBinding bind(View view) {
        int id = R.id.text_connect_robot;
        TextView textConnectRobot = (TextView) ViewBindings.findChildViewById(view, id);
        if (textConnectRobot == null) {
            String name = view.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(name));
        }
        return new RecorderInclusionBinding((ConstraintLayout) view, textConnectRobot);
    }
}

/*
 * Abstract data-binding base for a battery row. It holds the battery view and the image view, and
 * keeps the MarkerInfo variable mState that the generated subclass reads when setState triggers a
 * rebind.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import app.devicestate.MarkerInfo;

import com.melvofen.android.capture.mc.BatteryView;

public abstract class BatteryBinding extends ViewDataBinding {
    // views
    public final BatteryView batteryView;
    public final ImageView imageView;
    // variables
    public MarkerInfo mState;

    public BatteryBinding(Object _bindingComponent, View _root, int _localFieldCount
        , BatteryView batteryView
        , ImageView imageView
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.batteryView = batteryView;
        this.imageView = imageView;
    }
    public abstract void setState(MarkerInfo State);
}

/*
 * Flips the auto-tilt switch of the robot settings screen on click and applies the new value in
 * two places. It saves the value under the auto_tilt_pref_key preference and pushes it to the
 * shared DeviceStateStore as the required auto-tilt value.
 */
package app.device.monitor;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import app.devicestate.DeviceStateStore;
import com.melvofen.android.R;
import com.melvofen.android.robot.RobotSettingsFragment;

import java.util.Objects;

public final class TiltSwitchListener implements View.OnClickListener {
    public final RobotSettingsFragment fragment;
    public final SharedPreferences preferences;

    public TiltSwitchListener(RobotSettingsFragment robotSettingsFragment, SharedPreferences sharedPreferences) {
        this.fragment = robotSettingsFragment;
        this.preferences = sharedPreferences;
    }

    @Override
    public final void onClick(View view) {
        CompoundButton compoundButton = this.fragment.binding.switchTilt;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(compoundButton, "viewDataBinding.switchTilt");
        // The new value is the opposite of what the switch shows now, and that one value goes to
        // the view, the preference and the store alike.
        boolean z = !compoundButton.isChecked();
        SwitchCompat compoundButton2 = this.fragment.binding.switchTilt;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(compoundButton2, "viewDataBinding.switchTilt");
        compoundButton2.setChecked(z);
        // apply writes the preference asynchronously, so the store update below does not wait for
        // the disk write.
        this.preferences.edit().putBoolean(this.fragment.getString(R.string.auto_tilt_pref_key), z).apply();
        Objects.requireNonNull(this.fragment.getViewModel());
        DeviceStateStore store = DeviceStateStore.getInstance();
        DeviceStateStore.getInstance().setRequiredAutoTilt(z);
    }
}

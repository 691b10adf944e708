/*
 * Flips the tracking switch of the robot settings screen on click, saves the new value under the
 * tracking_pref_key preference and passes it to the current device as the requested IR tracking
 * value.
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

public final class TrackingSwitchListener implements View.OnClickListener {
    public final RobotSettingsFragment fragment;
    public final SharedPreferences preferences;

    public TrackingSwitchListener(RobotSettingsFragment robotSettingsFragment, SharedPreferences sharedPreferences) {
        this.fragment = robotSettingsFragment;
        this.preferences = sharedPreferences;
    }

    @Override
    public final void onClick(View view) {
        CompoundButton compoundButton = this.fragment.binding.switchTracking;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(compoundButton, "viewDataBinding.switchTracking");
        // The switch's current state is inverted once, and the result is reused for the view, the
        // preference and the device, so the three get the same value.
        boolean z = !compoundButton.isChecked();
        SwitchCompat compoundButton2 = this.fragment.binding.switchTracking;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(compoundButton2, "viewDataBinding.switchTracking");
        compoundButton2.setChecked(z);
        this.preferences.edit().putBoolean(this.fragment.getString(R.string.tracking_pref_key), z).apply();
        // Throws if the fragment has no view model, after the preference has already been saved
        // but before the device is told.
        Objects.requireNonNull(this.fragment.getViewModel());
        DeviceStateStore store = DeviceStateStore.getInstance();
        // The device is read from DeviceEventHandler's static currentDevice at click time, not
        // held by this listener.
        DeviceEventHandler.currentDevice.setRequestedIrTracking(z);
    }
}

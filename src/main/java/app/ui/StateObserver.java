/*
 * Observer for BaseInfo. It refreshes the fragment's screen mode only when the base is active and
 * a warning is needed; in every other case it calls showInFragmentManager.
 */
package app.ui;

import androidx.lifecycle.Observer;

import app.devicestate.BaseInfo;

import java.util.Objects;

public final class StateObserver<T> implements Observer {
    public final BatteryWarningFragment fragment;

    public StateObserver(BatteryWarningFragment batteryWarningFragment) {
        this.fragment = batteryWarningFragment;
    }

    @Override // androidx.lifecycle.Observer
    public void onChanged(Object value) {
        BaseInfo baseInfo = (BaseInfo) value;
        String tag = BatteryWarningFragment.TAG;
        // Throws NullPointerException here if the observer was built with a null fragment, before
        // any fragment method runs.
        Objects.requireNonNull(this.fragment);
        // An inactive base always takes the else branch, whatever isNoWarningNeeded would return.
        if (baseInfo.isActive && !BatteryWarningFragment.isNoWarningNeeded(this.fragment)) {
            this.fragment.updateScreenMode();
        } else {
            BatteryWarningFragment.showInFragmentManager(this.fragment);
        }
    }
}

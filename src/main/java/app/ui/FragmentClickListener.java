/*
 * Click listener that ignores the clicked view and calls
 * BatteryWarningFragment.showInFragmentManager with the fragment it was built with.
 */
package app.ui;

import android.view.View;

public final class FragmentClickListener implements View.OnClickListener {
    public final BatteryWarningFragment fragment;

    public FragmentClickListener(BatteryWarningFragment batteryWarningFragment) {
        this.fragment = batteryWarningFragment;
    }

    @Override
    public final void onClick(View view) {
        BatteryWarningFragment.showInFragmentManager(this.fragment);
    }
}

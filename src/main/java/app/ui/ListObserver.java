/*
 * Observer for the marker list. It stores the list on the fragment, then shows the fragment when
 * no warning is needed and otherwise refreshes its screen mode.
 */
package app.ui;

import androidx.lifecycle.Observer;

import java.util.List;

public final class ListObserver<T> implements Observer {
    public final BatteryWarningFragment fragment;

    public ListObserver(BatteryWarningFragment batteryWarningFragment) {
        this.fragment = batteryWarningFragment;
    }

    @Override // androidx.lifecycle.Observer
    public void onChanged(Object value) {
        List list = (List) value;
        // The list is stored before the check runs, so the check and whichever branch follows see
        // this new value.
        this.fragment.markerStates = list;
        if (BatteryWarningFragment.isNoWarningNeeded(this.fragment)) {
            BatteryWarningFragment.showInFragmentManager(this.fragment);
        } else {
            this.fragment.updateScreenMode();
        }
    }
}

package app.device.monitor;

import android.view.View;

import com.melvofen.android.R;
import com.melvofen.android.robot.BatterySavingFragment;
import com.melvofen.android.robot.RobotSettingsFragment;

public final class BatterySavingClickListener implements View.OnClickListener {
    public final RobotSettingsFragment fragment;

    public BatterySavingClickListener(RobotSettingsFragment robotSettingsFragment) {
        this.fragment = robotSettingsFragment;
    }

    @Override
    public final void onClick(View v) {
        // Large tablets show battery saving as a dialog in this fragment's child manager; other
        // devices put it into the activity's container with a back stack entry.
        if (this.fragment.getResources().getBoolean(R.bool.isLargeTablet)) {
            RobotSettingsFragment robotSettingsFragment = this.fragment;
            androidx.fragment.app.s_2 childFragmentManager = robotSettingsFragment.getChildFragmentManager();
            g2.e_2.g(childFragmentManager, "childFragmentManager");
            g2.e_2.h(childFragmentManager, "fm");
            BatterySavingFragment.Companion companion = BatterySavingFragment.companion;
            // Reuses an instance already registered under the tag instead of stacking a second
            // one.
            androidx.fragment.app.d_2 existing = (androidx.fragment.app.d_2) childFragmentManager.J(companion.getTAG());
            BatterySavingFragment batterySavingFragment = (BatterySavingFragment) (existing == null ? new BatterySavingFragment() : existing);
            batterySavingFragment.show(robotSettingsFragment.getChildFragmentManager(), companion.getTAG());
            return;
        }
        RobotSettingsFragment robotSettingsFragment2 = this.fragment;
        // requireActivity throws if the fragment is detached, unlike the null check in the record
        // button listener.
        androidx.fragment.app.f_2 activityRequireActivity = robotSettingsFragment2.requireActivity();
        g2.e_2.g(activityRequireActivity, "requireActivity()");
        androidx.fragment.app.s_2 supportFragmentManager = activityRequireActivity.getSupportFragmentManager();
        g2.e_2.g(supportFragmentManager, "requireActivity().supportFragmentManager");
        g2.e_2.h(supportFragmentManager, "fm");
        BatterySavingFragment.Companion companion2 = BatterySavingFragment.companion;
        // The lookup runs on the activity's manager, separate from the child manager.
        androidx.fragment.app.d_2 existing2 = (androidx.fragment.app.d_2) supportFragmentManager.J(companion2.getTAG());
        BatterySavingFragment batterySavingFragment2 = (BatterySavingFragment) (existing2 == null ? new BatterySavingFragment() : existing2);
        androidx.fragment.app.b_2 transaction = new androidx.fragment.app.b_2(supportFragmentManager);
        // Registered under the same tag the lookup searches for.
        transaction.i(R.id.container, batterySavingFragment2, companion2.getTAG());
        transaction.c(null);
        transaction.d();
    }
}

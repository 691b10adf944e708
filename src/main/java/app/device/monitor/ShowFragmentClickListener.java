package app.device.monitor;

import android.view.View;

import app.network.check.CheckNetworkFragment;
import com.melvofen.android.R;
import com.melvofen.android.robot.RobotSettingsFragment;

public final class ShowFragmentClickListener implements View.OnClickListener {
    public final RobotSettingsFragment fragment;

    public ShowFragmentClickListener(RobotSettingsFragment robotSettingsFragment) {
        this.fragment = robotSettingsFragment;
    }

    @Override
    public final void onClick(View v) {
        // Large tablets show the network check as a dialog in this fragment's child manager; other
        // devices put it into the activity's container with a back stack entry.
        if (this.fragment.getResources().getBoolean(R.bool.isLargeTablet)) {
            RobotSettingsFragment robotSettingsFragment = this.fragment;
            androidx.fragment.app.s_2 childFragmentManager = robotSettingsFragment.getChildFragmentManager();
            g2.e_2.g(childFragmentManager, "childFragmentManager");
            g2.e_2.h(childFragmentManager, "fm");
            CheckNetworkFragment companion = CheckNetworkFragment.Companion;
            String tag = CheckNetworkFragment.TAG;
            String tag2 = CheckNetworkFragment.TAG;
            // An instance already registered under the tag is reused, so repeated clicks do not
            // add copies.
            androidx.fragment.app.d_2 existing = (androidx.fragment.app.d_2) childFragmentManager.J(tag2);
            CheckNetworkFragment checkNetworkFragment = (CheckNetworkFragment) (existing == null ? new CheckNetworkFragment() : existing);
            checkNetworkFragment.show(robotSettingsFragment.getChildFragmentManager(), tag2);
            return;
        }
        RobotSettingsFragment robotSettingsFragment2 = this.fragment;
        // requireActivity throws when the fragment is not attached to an activity.
        androidx.fragment.app.f_2 activityRequireActivity = robotSettingsFragment2.requireActivity();
        g2.e_2.g(activityRequireActivity, "requireActivity()");
        androidx.fragment.app.s_2 supportFragmentManager = activityRequireActivity.getSupportFragmentManager();
        g2.e_2.g(supportFragmentManager, "requireActivity().supportFragmentManager");
        g2.e_2.h(supportFragmentManager, "fm");
        CheckNetworkFragment companion2 = CheckNetworkFragment.Companion;
        String tag3 = CheckNetworkFragment.TAG;
        String tag4 = CheckNetworkFragment.TAG;
        // Searches the activity's manager, which holds different fragments from the child manager.
        androidx.fragment.app.d_2 existing2 = (androidx.fragment.app.d_2) supportFragmentManager.J(tag4);
        CheckNetworkFragment checkNetworkFragment2 = (CheckNetworkFragment) (existing2 == null ? new CheckNetworkFragment() : existing2);
        androidx.fragment.app.b_2 transaction = new androidx.fragment.app.b_2(supportFragmentManager);
        // Uses the same tag as the lookup so the next click can find this instance.
        transaction.i(R.id.container, checkNetworkFragment2, tag4);
        transaction.c(null);
        transaction.d();
    }
}

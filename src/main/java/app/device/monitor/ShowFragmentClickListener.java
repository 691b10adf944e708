/*
 * Opens the network check screen when a view in the robot settings fragment is clicked. The
 * isLargeTablet boolean resource picks the form: on large tablets it is a dialog in the settings
 * fragment's child fragment manager, and elsewhere it is a full screen that replaces the
 * activity's container view. Each path first looks up a CheckNetworkFragment under its TAG in the
 * chosen manager and reuses it if one is found.
 */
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
        if (this.fragment.getResources().getBoolean(R.bool.isLargeTablet)) {
            RobotSettingsFragment robotSettingsFragment = this.fragment;
            androidx.fragment.app.FragmentManager childFragmentManager = robotSettingsFragment.getChildFragmentManager();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(childFragmentManager, "childFragmentManager");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(childFragmentManager, "fm");
            CheckNetworkFragment.Companion companion = CheckNetworkFragment.Companion;
            String tag = CheckNetworkFragment.TAG;
            String tag2 = CheckNetworkFragment.TAG;
            androidx.fragment.app.DialogFragment existing = (androidx.fragment.app.DialogFragment) childFragmentManager.findFragmentByTag(tag2);
            // Returning while the found dialog is added keeps repeated clicks from showing the
            // same dialog twice.
            if (existing != null && existing.isAdded()) {
                return;
            }
            CheckNetworkFragment checkNetworkFragment = (CheckNetworkFragment) (existing == null ? new CheckNetworkFragment() : existing);
            checkNetworkFragment.show(robotSettingsFragment.getChildFragmentManager(), tag2);
            return;
        }
        RobotSettingsFragment robotSettingsFragment2 = this.fragment;
        // requireActivity throws if the settings fragment is detached, so a click after detachment
        // ends in an exception instead of a quiet return.
        androidx.fragment.app.FragmentActivity activityRequireActivity = robotSettingsFragment2.requireActivity();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(activityRequireActivity, "requireActivity()");
        androidx.fragment.app.FragmentManager supportFragmentManager = activityRequireActivity.getSupportFragmentManager();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "requireActivity().supportFragmentManager");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(supportFragmentManager, "fm");
        CheckNetworkFragment.Companion companion2 = CheckNetworkFragment.Companion;
        String tag3 = CheckNetworkFragment.TAG;
        String tag4 = CheckNetworkFragment.TAG;
        androidx.fragment.app.DialogFragment existing2 = (androidx.fragment.app.DialogFragment) supportFragmentManager.findFragmentByTag(tag4);
        // This path has no isAdded check, so an instance already in the manager is passed to
        // replace and put in the container again.
        CheckNetworkFragment checkNetworkFragment2 = (CheckNetworkFragment) (existing2 == null ? new CheckNetworkFragment() : existing2);
        androidx.fragment.app.FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.replace(R.id.container, checkNetworkFragment2, tag4);
        // Adding the transaction to the back stack means Back undoes the replace and shows
        // whatever the container held before.
        transaction.addToBackStack(null);
        transaction.commit();
    }
}

/*
 * Opens the battery-saving screen when a view in the robot settings fragment is clicked, and the
 * isLargeTablet boolean resource picks how it appears. On large tablets it is shown as a dialog
 * through the settings fragment's child fragment manager. Elsewhere it replaces the activity's
 * container view in a transaction that goes on the back stack. Both paths first look up an
 * instance under the companion's tag, so repeated clicks reuse one fragment instead of creating
 * new ones.
 */
package app.device.monitor;

import android.view.View;

import com.melvofen.android.R;
import com.melvofen.android.robot.BatterySavingFragment;
import com.melvofen.android.robot.RobotSettingsFragment;

public final class BatterySavingClickListener implements View.OnClickListener {
    public final RobotSettingsFragment fragment;

    /**
     * Keeps the settings fragment whose resources, fragment managers and activity each click
     * reads, so the fragment must still be attached when a click arrives.
     */
    public BatterySavingClickListener(RobotSettingsFragment robotSettingsFragment) {
        this.fragment = robotSettingsFragment;
    }

    @Override
    public final void onClick(View v) {
        if (this.fragment.getResources().getBoolean(R.bool.isLargeTablet)) {
            RobotSettingsFragment robotSettingsFragment = this.fragment;
            androidx.fragment.app.FragmentManager childFragmentManager = robotSettingsFragment.getChildFragmentManager();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(childFragmentManager, "childFragmentManager");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(childFragmentManager, "fm");
            BatterySavingFragment.Companion companion = BatterySavingFragment.Companion;
            androidx.fragment.app.DialogFragment existing = (androidx.fragment.app.DialogFragment) childFragmentManager.findFragmentByTag(companion.getTAG());
            // A dialog already added to the child manager makes the click return, so show is not
            // called on it a second time.
            if (existing != null && existing.isAdded()) {
                return;
            }
            // An instance found under the tag but not added is shown again; a new one is created
            // only when the lookup finds nothing.
            BatterySavingFragment batterySavingFragment = (BatterySavingFragment) (existing == null ? new BatterySavingFragment() : existing);
            batterySavingFragment.show(robotSettingsFragment.getChildFragmentManager(), companion.getTAG());
            return;
        }
        RobotSettingsFragment robotSettingsFragment2 = this.fragment;
        androidx.fragment.app.FragmentActivity activityRequireActivity = robotSettingsFragment2.requireActivity();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(activityRequireActivity, "requireActivity()");
        androidx.fragment.app.FragmentManager supportFragmentManager = activityRequireActivity.getSupportFragmentManager();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "requireActivity().supportFragmentManager");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(supportFragmentManager, "fm");
        BatterySavingFragment.Companion companion2 = BatterySavingFragment.Companion;
        androidx.fragment.app.DialogFragment existing2 = (androidx.fragment.app.DialogFragment) supportFragmentManager.findFragmentByTag(companion2.getTAG());
        // This path does not check isAdded, so an instance already in the manager is passed to
        // replace and put in the container again.
        BatterySavingFragment batterySavingFragment2 = (BatterySavingFragment) (existing2 == null ? new BatterySavingFragment() : existing2);
        androidx.fragment.app.FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.replace(R.id.container, batterySavingFragment2, companion2.getTAG());
        // A null back-stack name still records the transaction, so Back pops it and restores what
        // the container held before.
        transaction.addToBackStack(null);
        transaction.commit();
    }
}

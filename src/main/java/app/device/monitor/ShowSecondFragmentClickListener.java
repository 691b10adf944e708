/*
 * Opens the about screen when a view in the robot settings fragment is clicked. With the
 * isLargeTablet resource set, it is shown as a dialog through the settings fragment's child
 * fragment manager. Otherwise it replaces the activity's container view in a back-stack
 * transaction. An AboutDialogFragment already registered under its TAG in the chosen manager is
 * reused, so repeated clicks do not pile up new instances.
 */
package app.device.monitor;

import android.view.View;

import app.about.AboutDialogFragment;
import com.melvofen.android.R;
import com.melvofen.android.robot.RobotSettingsFragment;

public final class ShowSecondFragmentClickListener implements View.OnClickListener {
    public final RobotSettingsFragment fragment;

    public ShowSecondFragmentClickListener(RobotSettingsFragment robotSettingsFragment) {
        this.fragment = robotSettingsFragment;
    }

    @Override
    public final void onClick(View v) {
        if (this.fragment.getResources().getBoolean(R.bool.isLargeTablet)) {
            RobotSettingsFragment robotSettingsFragment = this.fragment;
            androidx.fragment.app.FragmentManager childFragmentManager = robotSettingsFragment.getChildFragmentManager();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(childFragmentManager, "childFragmentManager");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(childFragmentManager, "fm");
            String tag = AboutDialogFragment.TAG;
            String tag2 = AboutDialogFragment.TAG;
            androidx.fragment.app.DialogFragment existing = (androidx.fragment.app.DialogFragment) childFragmentManager.findFragmentByTag(tag2);
            // When the dialog is already added to the child manager, the click does nothing
            // instead of calling show a second time.
            if (existing != null && existing.isAdded()) {
                return;
            }
            // A registered but not-added instance is the same object, so it keeps whatever
            // arguments and state it already holds.
            AboutDialogFragment aboutDialogFragment = (AboutDialogFragment) (existing == null ? new AboutDialogFragment() : existing);
            aboutDialogFragment.show(robotSettingsFragment.getChildFragmentManager(), tag2);
            return;
        }
        RobotSettingsFragment robotSettingsFragment2 = this.fragment;
        // requireActivity throws when the settings fragment is detached, so this path fails
        // instead of returning quietly.
        androidx.fragment.app.FragmentActivity activityRequireActivity = robotSettingsFragment2.requireActivity();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(activityRequireActivity, "requireActivity()");
        androidx.fragment.app.FragmentManager supportFragmentManager = activityRequireActivity.getSupportFragmentManager();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "requireActivity().supportFragmentManager");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(supportFragmentManager, "fm");
        String tag3 = AboutDialogFragment.TAG;
        String tag4 = AboutDialogFragment.TAG;
        androidx.fragment.app.DialogFragment existing2 = (androidx.fragment.app.DialogFragment) supportFragmentManager.findFragmentByTag(tag4);
        AboutDialogFragment aboutDialogFragment2 = (AboutDialogFragment) (existing2 == null ? new AboutDialogFragment() : existing2);
        androidx.fragment.app.FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.replace(R.id.container, aboutDialogFragment2, tag4);
        // A null back-stack name still records the entry, so Back reverses this replace.
        transaction.addToBackStack(null);
        transaction.commit();
    }
}

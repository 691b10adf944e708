/*
 * Shows the record-button action screen when a view in the robot settings fragment is clicked.
 * With the isLargeTablet resource set, it is shown as a dialog in the settings fragment's child
 * fragment manager, and a click is ignored while that dialog is added. Otherwise it replaces the
 * activity's container view in a back-stack transaction. In both paths an instance already
 * registered under RecBtnActionFragment.TAG is reused instead of building a new one.
 */
package app.device.monitor;

import android.view.View;

import app.devicesettings.RecBtnActionFragment;
import com.melvofen.android.R;
import com.melvofen.android.robot.RobotSettingsFragment;

public final class ShowDialogClickListener implements View.OnClickListener {
    public final RobotSettingsFragment fragment;

    public ShowDialogClickListener(RobotSettingsFragment robotSettingsFragment) {
        this.fragment = robotSettingsFragment;
    }

    @Override
    public final void onClick(View v) {
        androidx.fragment.app.FragmentManager supportFragmentManager;
        if (this.fragment.getResources().getBoolean(R.bool.isLargeTablet)) {
            RobotSettingsFragment robotSettingsFragment = this.fragment;
            androidx.fragment.app.FragmentManager childFragmentManager2 = robotSettingsFragment.getChildFragmentManager();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(childFragmentManager2, "childFragmentManager");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(childFragmentManager2, "fm");
            RecBtnActionFragment companion = RecBtnActionFragment.companion;
            String tag = RecBtnActionFragment.TAG;
            String tag2 = RecBtnActionFragment.TAG;
            androidx.fragment.app.DialogFragment existing = (androidx.fragment.app.DialogFragment) childFragmentManager2.findFragmentByTag(tag2);
            if (existing != null && existing.isAdded()) {
                return;
            }
            // A fragment found under the tag but not added is shown again instead of being swapped
            // for a new instance.
            RecBtnActionFragment recBtnActionFragment = (RecBtnActionFragment) (existing == null ? new RecBtnActionFragment() : existing);
            recBtnActionFragment.show(robotSettingsFragment.getChildFragmentManager(), tag2);
            return;
        }
        androidx.fragment.app.FragmentActivity activity2 = this.fragment.getActivity();
        // Unlike the requireActivity calls in the other listeners, this returns quietly when the
        // fragment has no activity instead of throwing.
        if (activity2 == null || (supportFragmentManager = activity2.getSupportFragmentManager()) == null) {
            return;
        }
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(supportFragmentManager, "fm");
        RecBtnActionFragment companion2 = RecBtnActionFragment.companion;
        String tag3 = RecBtnActionFragment.TAG;
        String tag4 = RecBtnActionFragment.TAG;
        androidx.fragment.app.DialogFragment existing2 = (androidx.fragment.app.DialogFragment) supportFragmentManager.findFragmentByTag(tag4);
        RecBtnActionFragment recBtnActionFragment2 = (RecBtnActionFragment) (existing2 == null ? new RecBtnActionFragment() : existing2);
        androidx.fragment.app.FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        // The found fragment is used even if it is already in the container, and the back-stack
        // entry lets Back restore the previous content.
        transaction.replace(R.id.container, recBtnActionFragment2, tag4);
        transaction.addToBackStack(null);
        transaction.commit();
    }
}

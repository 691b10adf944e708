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
        androidx.fragment.app.s_2 supportFragmentManager;
        // Large tablets show the screen as a dialog owned by this fragment; other devices put it
        // into the activity's container with a back stack entry.
        if (this.fragment.getResources().getBoolean(R.bool.isLargeTablet)) {
            RobotSettingsFragment robotSettingsFragment = this.fragment;
            androidx.fragment.app.s_2 childFragmentManager2 = robotSettingsFragment.getChildFragmentManager();
            g2.e_2.g(childFragmentManager2, "childFragmentManager");
            g2.e_2.h(childFragmentManager2, "fm");
            RecBtnActionFragment companion = RecBtnActionFragment.companion;
            String tag = RecBtnActionFragment.TAG;
            String tag2 = RecBtnActionFragment.TAG;
            // Reuses an instance already registered under the tag instead of stacking a second
            // copy.
            androidx.fragment.app.d_2 existing = (androidx.fragment.app.d_2) childFragmentManager2.J(tag2);
            RecBtnActionFragment recBtnActionFragment = (RecBtnActionFragment) (existing == null ? new RecBtnActionFragment() : existing);
            recBtnActionFragment.show(robotSettingsFragment.getChildFragmentManager(), tag2);
            return;
        }
        androidx.fragment.app.f_2 activity2 = this.fragment.getActivity();
        // With no attached activity there is no manager to use, and the click does nothing.
        if (activity2 == null || (supportFragmentManager = activity2.getSupportFragmentManager()) == null) {
            return;
        }
        g2.e_2.h(supportFragmentManager, "fm");
        RecBtnActionFragment companion2 = RecBtnActionFragment.companion;
        String tag3 = RecBtnActionFragment.TAG;
        String tag4 = RecBtnActionFragment.TAG;
        // The tag lookup is repeated on the activity's manager, which is separate from the child
        // manager above.
        androidx.fragment.app.d_2 existing2 = (androidx.fragment.app.d_2) supportFragmentManager.J(tag4);
        RecBtnActionFragment recBtnActionFragment2 = (RecBtnActionFragment) (existing2 == null ? new RecBtnActionFragment() : existing2);
        androidx.fragment.app.b_2 transaction = new androidx.fragment.app.b_2(supportFragmentManager);
        // Registered under the same tag, so a later click finds this instance.
        transaction.i(R.id.container, recBtnActionFragment2, tag4);
        transaction.c(null);
        transaction.d();
    }
}

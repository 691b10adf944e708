/*
 * On confirmation it logs the user out using the application context and finishes the hosting
 * activity. It then starts a fresh stack with the introduction screen on top of the main screen,
 * so Back from the introduction lands on the main activity.
 */
package app.role;

import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import app.login.AccountHelper;

import com.melvofen.android.login.IntroductionActivity;
import com.melvofen.android.ui.activity.MainActivity;

/**
 * Used to perform logout/introduction page navigation
 * when the logout dialog is confirmed.
 */
public final class LogoutDialogClickListener implements DialogInterface.OnClickListener {
    public final ProfileFragment fragment;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Context it = this.fragment.requireContext();
        AccountHelper.INSTANCE.logout(it.getApplicationContext());
        this.fragment.requireActivity().finish();
        Context it2 = this.fragment.requireActivity();
        // TaskStackBuilder puts the last added intent on top.
        TaskStackBuilder.create(it2).addNextIntent(new Intent(it2, MainActivity.class)).addNextIntent(new Intent(it2, IntroductionActivity.class)).startActivities();
    }

    public LogoutDialogClickListener(ProfileFragment profileFragment) {
        this.fragment = profileFragment;
    }
}

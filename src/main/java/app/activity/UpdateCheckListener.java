/*
 * Handles a successful Play Core update-info query for MainActivity and shows the update dialog
 * when a newer version is offered.
 */
package app.activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.update.UpdateDialogFragment;

import com.melvofen.android.ui.activity.MainActivity;

public final class UpdateCheckListener implements com.google.android.play.core.tasks.OnSuccessListener {
    public final MainActivity activity;
    public final int currentVersionCode;

    @Override
    public void onSuccess(Object result) {
        com.google.android.play.core.appupdate.AppUpdateInfo updateInfo = (com.google.android.play.core.appupdate.AppUpdateInfo) result;
        int availableVersionCode = updateInfo.availableVersionCode();
        // Shows the dialog only when updateAvailability() returns 2 and the offered code exceeds
        // the installed one given to the constructor; 41 offered against 41 installed shows
        // nothing.
        if (updateInfo.updateAvailability() == 2 && availableVersionCode > this.currentVersionCode) {
            Fragment updateDialog = UpdateDialogFragment.newInstance(availableVersionCode);
            if (!updateDialog.isAdded()) {
                FragmentManager fragmentManager = this.activity.getSupportFragmentManager();
                String tag = UpdateDialogFragment.TAG;
                // commitAllowingStateLoss adds the dialog even after the activity has saved its
                // state, accepting that it may not be restored.
                fragmentManager.beginTransaction().add(updateDialog, tag).commitAllowingStateLoss();
            }
        }
    }

    public UpdateCheckListener(MainActivity activity, int currentVersionCode) {
        this.activity = activity;
        this.currentVersionCode = currentVersionCode;
    }
}

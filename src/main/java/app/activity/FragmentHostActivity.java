/*
 * Implements FragmentHost on top of permission handling: dialogs go through the support
 * FragmentManager only while the activity is alive, and DECT settings are opened for a result that
 * is passed on to the DECT region manager.
 */
package app.activity;

import android.content.Intent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.dect.DectRegion;
import com.melvofen.android.dect.DectSettingsActivity;

public class FragmentHostActivity extends PermissionActivity implements FragmentHost {

    /**
     * Links openDectSettings to the check in onActivityResult; both must use this one value.
     */
    private static final int DECT_SETTINGS_REQUEST_CODE = 122;

    @Override
    public FragmentManager getHostFragmentManager() {
        FragmentManager supportFragmentManager = this.getSupportFragmentManager();
        return supportFragmentManager;
    }

    @Override
    public void showDialogCommit(DialogFragment dialogFragment, String tag) {
        // Nothing is shown once the activity is destroyed or finishing.
        if (!this.isDestroyed() && !this.isFinishing()) {
            FragmentManager supportFragmentManager = this.getSupportFragmentManager();
            dialogFragment.show(supportFragmentManager, tag);
            // Runs the show transaction at once, so unlike showDialogSafely the dialog is added
            // and findable by tag when this returns.
            supportFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == DECT_SETTINGS_REQUEST_CODE && resultCode == RESULT_OK) {
            // An OK result with no intent carries a null region, which the update ignores.
            MelvofenCapture.getInstance().getDectRegionManager().requestDectUpdate((DectRegion) (data != null ? data.getSerializableExtra("extra_dect_region") : null));
        }

    }

    @Override
    public void openDectSettings() {
        startActivityForResult(new Intent(this, DectSettingsActivity.class), DECT_SETTINGS_REQUEST_CODE);
    }

    @Override
    public void showDialogSafely(DialogFragment dialogFragment, String tag) {
        if (!this.isDestroyed() && !this.isFinishing()) {
            dialogFragment.show(this.getSupportFragmentManager(), tag);
        }

    }

}

/*
 * Routes permission results for its own request code to PermissionUtils, which calls back
 * onGranted or onDenied. Denials open a permissions dialog; grants do nothing unless a subclass
 * overrides onGranted.
 */
package app.activity;

import androidx.appcompat.app.AppCompatActivity;

import com.melvofen.android.utils.MediaUtils;
import com.melvofen.android.utils.PermissionUtils;

import java.util.Collection;

public abstract class PermissionActivity extends AppCompatActivity implements PermissionUtils.PermissionCallback {

    /**
     * Results with any other request code go to the superclass unchanged.
     */
    private static final int REQUEST_PERMISSIONS = 101;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_PERMISSIONS) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            PermissionUtils.handlePermissionResult(permissions, grantResults, this);
        }
    }

    @Override
    public void onGranted(boolean isRequested) {
    }

    @Override
    public void onDenied(Collection<String> permissions) {
        MediaUtils.showPermissionsDialog(this, permissions, null);
    }
}

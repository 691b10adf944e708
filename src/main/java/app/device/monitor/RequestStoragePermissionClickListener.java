/*
 * Handles a click in the robot settings fragment that needs storage access. It checks each
 * permission in the Storage group, then either opens the system document picker or asks for the
 * permissions. The array holds exactly one group, so the checks and the request both work on that
 * group's permission list.
 */
package app.device.monitor;

import android.content.Intent;
import android.view.View;

import com.melvofen.android.robot.RobotSettingsFragment;
import com.melvofen.android.utils.PermissionUtils;

public final class RequestStoragePermissionClickListener implements View.OnClickListener {
    public final RobotSettingsFragment fragment;

    public RequestStoragePermissionClickListener(RobotSettingsFragment robotSettingsFragment) {
        this.fragment = robotSettingsFragment;
    }

    @Override
    public final void onClick(View view) {
        androidx.fragment.app.FragmentActivity activityRequireActivity = this.fragment.requireActivity();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(activityRequireActivity, "requireActivity()");
        PermissionUtils.PermissionGroup[] groups = new PermissionUtils.PermissionGroup[1];
        groups[0] = PermissionUtils.PermissionGroup.Storage;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activityRequireActivity, "context");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(groups, "groups");
        // The document picker opens only when every permission of every group is granted
        boolean granted = true;
        // The label lets the inner loop leave both loops at the first permission whose check
        // returns anything but 0, because one denial already decides the outcome.
        outer:
        for (PermissionUtils.PermissionGroup group : groups) {
            for (String permission : group.permissions) {
                if (androidx.core.content.ContextCompat.checkSelfPermission(activityRequireActivity, permission) != 0) {
                    granted = false;
                    break outer;
                }
            }
        }
        // If any check fails, the group's permissions are asked for with request code 101, whose
        // result the fragment's BasePermissionFragment.onRequestPermissionsResult handles.
        if (granted) {
            Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
            // Any MIME type can be picked, and the chosen document comes back to the fragment's
            // onActivityResult under request code 1.
            intent.setType("*/*");
            this.fragment.startActivityForResult(intent, 1);
        } else {
            this.fragment.requestPermissions(groups[0].permissions, 101);
        }
    }
}

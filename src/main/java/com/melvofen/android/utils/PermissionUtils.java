/*
 * Turns the arrays from a runtime permission result into a single callback: onGranted when nothing
 * was denied, or onDenied with the names of the denied permissions. PermissionGroup bundles
 * related permission names with a label string resource for each group.
 */
package com.melvofen.android.utils;

import android.content.pm.PackageManager;

import com.melvofen.android.R;

import java.util.ArrayList;
import java.util.Collection;

public final class PermissionUtils {

    public static void handlePermissionResult(String[] permissions,
                                              int[] grantResults,
                                              PermissionUtils.PermissionCallback resultCallback) {
        // An empty result array counts as granted; this flag lets the callback tell that case
        // apart.
        boolean isEmptyGrantResults = grantResults.length == 0;
        boolean allGranted = true;
        if (!(grantResults.length == 0)) {
            int resultCount = grantResults.length;

            for (int index = 0; index < resultCount; ++index) {
                Integer grantResult = grantResults[index];
                // Stops at the first denial, so allGranted ends false exactly when some entry is
                // not granted.
                allGranted = allGranted && grantResult == PackageManager.PERMISSION_GRANTED;
                if (!allGranted) {
                    break;
                }
            }
        }

        if (allGranted) {
            resultCallback.onGranted(isEmptyGrantResults);
        } else {
            Collection<String> permissionList = new ArrayList<>();

            int i = 0;

            // permissions and grantResults are read at the same index, so they must have the same
            // length and order. Example: [CAMERA, RECORD_AUDIO] with [granted, denied] reports
            // [RECORD_AUDIO].
            for (int resultCount = grantResults.length; i < resultCount; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(permissions[i]);
                }

            }

            resultCallback.onDenied(permissionList);
        }

    }

    public interface PermissionCallback {
        void onGranted(boolean isEmptyGrantResults);

        void onDenied(Collection<String> deniedPermissionList);
    }

    public enum PermissionGroup {
        /**
         * Storage asks for both write and read external storage.
         */
        Storage(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE}, R.string.permission_storage),
        Microphone(new String[]{android.Manifest.permission.RECORD_AUDIO}, R.string.permission_microphone),
        Camera(new String[]{android.Manifest.permission.CAMERA}, R.string.permission_camera),
        Contacts(new String[]{"android.permission.GET_ACCOUNTS"}, R.string.permission_contacts);

        public final String[] permissions;
        public final int labelRes;

        PermissionGroup(String[] permissions, int labelRes) {
            this.permissions = permissions;
            this.labelRes = labelRes;
        }

    }

}

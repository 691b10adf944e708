/*
 * Reads and writes app settings in the default SharedPreferences of a context. Video quality is
 * stored per camera: its key embeds the id from getCameraId, which is the saved cameraIdKey value
 * or else the first front-facing camera, so changing the saved camera switches which quality value
 * is read and written. Other getters read fixed or resource-named keys with defaults, and
 * isDeviceConfigured checks a device's version string against a saved string set.
 */
package com.melvofen.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;

import androidx.preference.PreferenceManager;

import com.melvofen.android.R;
import com.melvofen.android.swivlconnect.device.MelvofenDevice;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public final class AppPreferences extends EmptyUtils {
    public static final AppPreferences INSTANCE = new AppPreferences();

    public static final String getVideoQuality(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(INSTANCE.getVideoQualityKey(context), null);
    }

    public static final void setVideoQuality(Context context, String videoQuality) {
        // Null removes the key, so getVideoQuality then returns null again.
        if (videoQuality == null) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().remove(INSTANCE.getVideoQualityKey(context)).apply();
        } else {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(INSTANCE.getVideoQualityKey(context), videoQuality).apply();
        }

    }

    public static boolean isBackButtonEnabled(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("KEY_BACK_BUTTON_ENABLED", true);
    }

    public static boolean isDeviceConfigured(Context context, MelvofenDevice device) {
        Set<String> fw3ConfiguredAlready = INSTANCE.getConfiguredRobots(context);
        // getConfiguredRobots falls back to an empty set, so a device is unconfigured until its
        // version string has been saved.
        return fw3ConfiguredAlready != null ? fw3ConfiguredAlready.contains(device.getVersionString()) : false;
    }

    public final Set<String> getConfiguredRobots(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getStringSet("KEY_ALREADY_CONFIGURED_GEN_3_ROBOTS", new HashSet<>());
    }

    public static boolean isDectRegionAuto(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // The key is the text of a string resource, not a literal; a missing key means auto.
        int resId = R.string.dectRegionAutoPreference;
        String resIdString = context.getString(resId);
        return preferences.getBoolean(resIdString, true);
    }


    /**
     * Returns the stored camera id, defaulting to the first front-facing camera.
     */
    public static int getCameraId(Context context) {
        int cameraIndex = 0;

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        int mDefaultCamId = 0;

        // Stops at the first front-facing camera; with none, or no cameras at all, the default
        // stays 0. Example: back camera at index 0 and front at index 1 gives default 1.
        for (int numOfCameras = Camera.getNumberOfCameras(); cameraIndex < numOfCameras; ++cameraIndex) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraIndex, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                mDefaultCamId = cameraIndex;
                break;
            }
        }

        return sp.getInt("cameraIdKey", mDefaultCamId);
    }

    public final String getVideoQualityKey(Context context) {
        // Locale.US keeps the digits ASCII whatever the device locale; camera 1 gives
        // video_quality_1.
        String key = String.format(Locale.US, "video_quality_%d", getCameraId(context));
        return key;
    }

}

/*
 * Storage and profile helpers for video recording. availableStorageBytes measures free space on
 * the selected storage volume less a reserve. estimateRecordingDuration divides that by a bitrate
 * to get seconds of recording, and formatAvailableStorage turns it into a GB or MB label.
 * selectCamcorderProfile turns a quality key built by VideoQualityHelper into a CamcorderProfile,
 * falling back to the highest profile the camera has.
 */
package camera.video;

import android.content.Context;
import android.media.CamcorderProfile;
import android.os.StatFs;

import com.melvofen.android.utils.Logger;
import com.melvofen.android.utils.StorageUtils;
import com.melvofen.android.utils.StorageVolume;

import java.io.File;
import java.util.Locale;

import reporting.ErrorReporter;

public class VideoRecordingUtils {
    /**
     * Returns 0 when the volume path is missing, is still unreadable after trying to make it
     * readable, or StatFs fails. Otherwise it returns free bytes minus 104857600, which is
     * negative when less than that is free. Example: 500 MiB free gives 524288000 − 104857600 =
     * 419430400.
     */
    public static long availableStorageBytes(Context context) {
        StorageVolume volume = StorageUtils.getSelectedStorage(context);
        File file = new File(volume.getPath());
        if (!file.exists()) {
            file = null;
        } else {
            if (!file.canRead()) {
                file.setReadable(true);
            }
            if (!file.canWrite()) {
                file.setWritable(true);
            }
        }
        if (file == null) {
            return 0;
        }
        if (!file.exists() || !file.canRead()) {
            return 0;
        }
        StatFs stats = null;
        try {
            stats = new StatFs(file.getPath());
        } catch (Throwable th) {
            th.printStackTrace();
            return 0;
        }
        long blockSize = stats.getBlockSizeLong();
        // Keeps 100 MB in reserve.
        return (stats.getAvailableBlocksLong() * blockSize) - ((long) (Math.pow(1024.0d, 2.0d) * 100.0d));

    }

    /**
     * Returns seconds: free bytes divided by bytes per second (bitrate / 8). It returns 0 for a
     * null profile, a non-positive rate or a negative result.
     */
    public static long estimateRecordingDuration(Context context, CamcorderProfile profile) {
        if (profile == null) {
            return 0;
        }
        int rate = profile.videoBitRate;
        if (rate == -1) {
            // Estimate the bitrate from the resolution when the profile gives none.
            int height = profile.videoFrameHeight;
            // Assumes 30 frames per second regardless of profile.videoFrameRate.
            int pixels = profile.videoFrameWidth * height * 30;
            int motionFactor = 1;
            switch (height) {
                case 240: {
                    break;
                }
                case 480: {
                    motionFactor = 2;
                    break;
                }
                case 720: {
                    motionFactor = 3;
                    break;
                }
                case 1080: {
                    motionFactor = 4;
                    break;
                }

                // Heights not listed: up to 240 keep factor 1, below 480 get 2, below 720 get 3,
                // 720 to 1080 get 4 and above 1080 get 2.
                default: {
                    if (height > 240) {
                        if (height > 240 && height < 480) {
                            motionFactor = 2;
                        } else if (height >= 480 && height < 720) {
                            motionFactor = 3;
                        } else if (height < 720 || height > 1080) {
                            motionFactor = 2;
                        } else {
                            motionFactor = 4;
                        }
                    }
                    break;
                }
            }
            float bitsPerSecond = pixels * motionFactor * 0.07f;
            // Example 1920x1080: 62208000 pixels/s × 4 × 0.07 ≈ 17418240; ×0.75 rounds to about
            // 13063680, and ×1.25 gives about 16329600 bits/s. With 419430400 free bytes that is
            // 419430400 / 2041200 ≈ 205 seconds.
            rate = Math.round((bitsPerSecond != 0.0f ? Math.round(bitsPerSecond * 0.75f) : -1) * 1.25f);
        }
        // A zero width or height gives bitsPerSecond 0, which becomes rate −1 and ends here with
        // 0.
        if (rate == 0 || rate < 0) {
            return 0;
        }
        long duration = (long) (((float) availableStorageBytes(context)) / (rate / 8));
        return duration < 0 ? 0 : duration;

    }

    /**
     * Uses decimal units and integer division, so 419430400 bytes shows as "419 MB" and 1500000000
     * as "1 GB"; GB is used only above 1000000000.
     */
    public static String formatAvailableStorage(Context context) {
        long avail = availableStorageBytes(context);
        if (avail > 1000000000) {
            return (avail / 1000000000) + " GB";
        }
        return (avail / 1000000) + " MB";
    }

    /**
     * Starts from the highest of 1080p, 720p, 480p, CIF, QVGA and QCIF that camera id has, or else
     * QUALITY_LOW with an info report; a null quality returns that default.
     */
    public static CamcorderProfile selectCamcorderProfile(String quality, int id) {
        CamcorderProfile profile;
        if (CamcorderProfile.hasProfile(id, 6)) {
            profile = CamcorderProfile.get(id, 6);
        } else if (CamcorderProfile.hasProfile(id, 5)) {
            profile = CamcorderProfile.get(id, 5);
        } else if (CamcorderProfile.hasProfile(id, 4)) {
            profile = CamcorderProfile.get(id, 4);
        } else if (CamcorderProfile.hasProfile(id, 3)) {
            profile = CamcorderProfile.get(id, 3);
        } else if (CamcorderProfile.hasProfile(id, 7)) {
            profile = CamcorderProfile.get(id, 7);
        } else if (CamcorderProfile.hasProfile(id, 2)) {
            profile = CamcorderProfile.get(id, 2);
        } else {
            profile = CamcorderProfile.get(id, 0);
            ErrorReporter.report(String.format(Locale.US, "We didn't select any normal profile, so we have selected the lowest one. Params: quality=%d, width=%d, height=%d, frameRate=%d, bitrate=%d", new Object[]{Integer.valueOf(profile.quality), Integer.valueOf(profile.videoFrameWidth), Integer.valueOf(profile.videoFrameHeight), Integer.valueOf(profile.videoFrameRate), Integer.valueOf(profile.videoBitRate)}), "info");
        }
        if (quality == null) {
            return profile;
        }
        // Format: "<quality>" or "<quality>_r<width>x<height>".
        try {
            // Example "4_r960x544": profile_string is "4" and the override is "r960x544". Its 'x'
            // is at index 4, so width 960 and height 544 are written onto the profile fetched for
            // quality 4.
            int index = quality.indexOf('_');
            String profile_string = quality;
            if (index != -1) {
                profile_string = quality.substring(0, index);
                Logger.log(4, VideoRecordingUtils.class.getSimpleName(), "    profile_string: " + profile_string);
            }
            profile = CamcorderProfile.get(id, Integer.parseInt(profile_string));
            // A trailing '_' with nothing after it keeps the fetched profile unchanged.
            if (index != -1 && index + 1 < quality.length()) {
                String override_string = quality.substring(index + 1);
                Logger.log(4, VideoRecordingUtils.class.getSimpleName(), "    override_string: " + override_string);
                if (override_string.charAt(0) != 'r' || override_string.length() < 4) {
                    Logger.log(4, VideoRecordingUtils.class.getSimpleName(), "unknown override_string initial code, or otherwise invalid format");
                    return profile;
                }
                int index2 = override_string.indexOf('x');
                if (index2 == -1) {
                    Logger.log(4, VideoRecordingUtils.class.getSimpleName(), "override_string invalid format, can't find x");
                } else {
                    int width = Integer.parseInt(override_string.substring(1, index2));
                    int height = Integer.parseInt(override_string.substring(index2 + 1));
                    profile.videoFrameWidth = width;
                    profile.videoFrameHeight = height;
                }
            }
        } catch (NumberFormatException e) {
            // On a bad number the profile reached so far is returned: the default if the id
            // failed, or the id's profile with its size unchanged if width or height failed.
            Logger.log(4, VideoRecordingUtils.class.getSimpleName(), "failed to parse video quality: " + quality);
            e.printStackTrace();
        }
        return profile;
    }
}

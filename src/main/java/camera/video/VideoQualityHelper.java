/*
 * Builds the list of video quality keys a camera can record, as strings of the form "N" or
 * "N_rWxH", which VideoRecordingUtils.selectCamcorderProfile parses back into a profile.
 * getSupportedQualities reads the frame size of each CamcorderProfile the camera has. It takes the
 * sizes the camera can output to MediaCodec, sorted largest first, and calls addQualityResolutions
 * once per profile in the fixed order 1080p, 720p, 480p, CIF, QVGA, QCIF, LOW. All those calls
 * share the resolutionUsed flags, so a size claimed by one profile is never offered to a later
 * one. Keys go into a LinkedHashSet, which drops duplicates and keeps first-added order.
 */
package camera.video;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.CamcorderProfile;
import android.media.MediaCodec;
import android.os.Build;
import android.util.Pair;
import android.util.Size;
import android.util.SparseArray;

import app.capture.internal.CaptureCamera2;

import com.melvofen.android.utils.Logger;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import reporting.ErrorReporter;

public class VideoQualityHelper {
    /**
     * Adds keys for one profile whose frame size is width x height; used must be at least as long
     * as sizes and is updated in place, and a null sizes list adds nothing. On most devices a
     * plain "N" key is added for each unused size exactly equal to the profile size. On models
     * whose name contains "One S", only a short list of sizes is considered. Each can yield an
     * exact "N" key and also an "N_rWxH" key when its area is at least the profile's, or for any
     * area when the profile is 0.
     */
    public static void addQualityResolutions(boolean[] used, int profile, int width, int height, List<Size> sizes, Collection<String> result, boolean isBackFacing) {
        int i;
        Size size;
        int h;
        int w;
        if (sizes == null) {
            return;
        }
        Logger.log(4, "VideoHelper2", "profile " + profile + " is resolution " + width + " x " + height);
        // Some devices only record reliably at a few specific sizes.
        if (Build.MODEL.contains("One S")) {
            int count;
            if (isBackFacing) {
                count = sizes.size();

                i = 0;
                while (i < count) {
                    if (!used[i]) {
                        size = (Size) sizes.get(i);
                        w = size.getWidth();
                        h = size.getHeight();
                        // Example on a back camera where profile 4 is 720x480 (area 345600):
                        // 960x544 (522240) and 800x480 (384000) are not exact matches but are
                        // large enough, giving "4_r960x544" and "4_r800x480". 640x480 (307200) is
                        // smaller, so it stays unused and profile 3 can still claim it.
                        if ((w == 960 && h == 544) || ((w == 800 && h == 480) || (w == 640 && h == 480))) {
                            if (size.getWidth() == width && size.getHeight() == height) {
                                String quality = String.valueOf(profile);
                                result.add(quality);
                                used[i] = true;
                                Logger.log(4, "VideoHelper2", "added: " + quality);
                            }
                            // getSupportedQualities calls profile 0 last, so this condition lets
                            // it take every listed size no earlier profile claimed, whatever its
                            // area.
                            if (profile == 0 || size.getWidth() * size.getHeight() >= width * height) {
                                String quality2 = String.valueOf(profile) + "_r" + size.getWidth() + "x" + size.getHeight();
                                result.add(quality2);
                                used[i] = true;
                                Logger.log(3, "VideoHelper2", "added: " + quality2);
                            }
                        }
                    }
                    i++;
                }
            } else {
                count = sizes.size();
                i = 0;
                while (i < count) {
                    if (!used[i]) {
                        size = (Size) sizes.get(i);
                        w = size.getWidth();
                        h = size.getHeight();
                        // The front camera considers only 640x480 and 352x288, with the same
                        // exact-match and area rules as the back-camera branch.
                        if ((w == 640 && h == 480) || (w == 352 && h == 288)) {
                            if (size.getWidth() == width && size.getHeight() == height) {
                                result.add(String.valueOf(profile));
                                used[i] = true;
                            }
                            if (profile == 0 || size.getWidth() * size.getHeight() >= width * height) {
                                String quality3 = String.valueOf(profile) + "_r" + size.getWidth() + "x" + size.getHeight();
                                result.add(quality3);
                                used[i] = true;
                                Logger.log(3, "VideoHelper2", "added front : " + quality3);
                            }
                        }
                    }
                    i++;
                }
            }
            // Models containing "One S" never reach the exact-match loop below, so only the listed
            // sizes can produce keys for them.
            return;
        }
        i = 0;
        int size2 = sizes.size();
        while (true) {
            int i2 = i;
            if (i2 < size2) {
                if (!used[i2]) {
                    size = (Size) sizes.get(i2);
                    // Marking the match as used means a later profile that reports the same frame
                    // size gets no key for it.
                    if (size.getWidth() == width && size.getHeight() == height) {
                        String quality4 = String.valueOf(profile);
                        result.add(quality4);
                        used[i2] = true;
                        Logger.log(4, "VideoHelper2", "added: " + quality4);
                    }
                }
                i = i2 + 1;
            } else {
                return;
            }
        }
    }

    /**
     * Throws CameraAccessException, or rethrows whatever getCameraCharacteristics throws after
     * reporting it. The engine's cameraIndex selects the CamcorderProfile camera, while
     * currentCameraId selects the camera2 characteristics.
     */
    public static Collection<String> getSupportedQualities(Context context, CaptureCamera2 fullCaptureRecordingEngine2) throws CameraAccessException {
        int currentCameraIndex = fullCaptureRecordingEngine2.cameraIndex;
        // Maps each available profile id to its frame width and height; ids the camera lacks stay
        // absent, so get() returns null for them below.
        SparseArray<Pair<Integer, Integer>> camcorderProfiles = new SparseArray<>();
        if (CamcorderProfile.hasProfile(currentCameraIndex, 6)) {
            CamcorderProfile profile = CamcorderProfile.get(currentCameraIndex, 6);
            camcorderProfiles.put(6, new Pair<>(Integer.valueOf(profile.videoFrameWidth), Integer.valueOf(profile.videoFrameHeight)));
        }
        if (CamcorderProfile.hasProfile(currentCameraIndex, 5)) {
            CamcorderProfile profile = CamcorderProfile.get(currentCameraIndex, 5);
            camcorderProfiles.put(5, new Pair<>(Integer.valueOf(profile.videoFrameWidth), Integer.valueOf(profile.videoFrameHeight)));
        }
        if (CamcorderProfile.hasProfile(currentCameraIndex, 4)) {
            CamcorderProfile profile = CamcorderProfile.get(currentCameraIndex, 4);
            camcorderProfiles.put(4, new Pair<>(Integer.valueOf(profile.videoFrameWidth), Integer.valueOf(profile.videoFrameHeight)));
        }
        if (CamcorderProfile.hasProfile(currentCameraIndex, 3)) {
            CamcorderProfile profile = CamcorderProfile.get(currentCameraIndex, 3);
            camcorderProfiles.put(3, new Pair<>(Integer.valueOf(profile.videoFrameWidth), Integer.valueOf(profile.videoFrameHeight)));
        }
        if (CamcorderProfile.hasProfile(currentCameraIndex, 7)) {
            CamcorderProfile profile = CamcorderProfile.get(currentCameraIndex, 7);
            camcorderProfiles.put(7, new Pair<>(Integer.valueOf(profile.videoFrameWidth), Integer.valueOf(profile.videoFrameHeight)));
        }
        if (CamcorderProfile.hasProfile(currentCameraIndex, 2)) {
            CamcorderProfile profile = CamcorderProfile.get(currentCameraIndex, 2);
            camcorderProfiles.put(2, new Pair<>(Integer.valueOf(profile.videoFrameWidth), Integer.valueOf(profile.videoFrameHeight)));
        }
        if (CamcorderProfile.hasProfile(currentCameraIndex, 0)) {
            CamcorderProfile profile = CamcorderProfile.get(currentCameraIndex, 0);
            camcorderProfiles.put(0, new Pair<>(Integer.valueOf(profile.videoFrameWidth), Integer.valueOf(profile.videoFrameHeight)));
        }
        // "camera" is the system service name for CameraManager.
        CameraManager manager = (CameraManager) context.getSystemService("camera");
        CameraCharacteristics characteristics;
        try {
            characteristics = manager.getCameraCharacteristics(fullCaptureRecordingEngine2.currentCameraId);
        } catch (Exception e) {
            ErrorReporter.report("Get camera characteristics failed: " + e.getMessage(), "error");
            Logger.log(6, VideoQualityHelper.class.getSimpleName(), "We are failed to get characteristics");
            throw e;
        }
        // Sizes the camera can stream to a MediaCodec surface, sorted largest area first; this
        // sets the order of the "N_r" keys added within one profile.
        List<Size> jpgSizes = Arrays.asList(characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP).getOutputSizes(MediaCodec.class));
        Collections.sort(jpgSizes, new SizeAreaComparator());

        boolean isBackFacing = false;
        Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
        // A LENS_FACING value of 1 is LENS_FACING_BACK; a null value counts as not back-facing.
        if (facing == null || facing.intValue() != 1) {
            isBackFacing = false;
        } else {
            isBackFacing = true;
        }

        LinkedHashSet<String> result = new LinkedHashSet<>();
        // One flag per sorted size, shared by every addQualityResolutions call below; Java already
        // starts them at false.
        boolean resolutionUsed[] = null;
        if (jpgSizes != null) {
            resolutionUsed = new boolean[jpgSizes.size()];
            for (int i = 0; i < jpgSizes.size(); i++) {
                resolutionUsed[i] = false;
            }
        }
        // Some models are excluded from certain qualities.
        String model = Build.MODEL;
        // Each block runs only if the profile exists and the model is not excluded; the check is a
        // substring match on Build.MODEL, so any model name containing the text is excluded.
        if (camcorderProfiles.get(6) != null && !model.contains("P5210")) {
            Logger.log(4, "VideoHelper2", "supports QUALITY_1080P");
            Pair<Integer, Integer> wh = (Pair) camcorderProfiles.get(6);
            addQualityResolutions(resolutionUsed, 6, ((Integer) wh.first).intValue(), ((Integer) wh.second).intValue(), jpgSizes, result, isBackFacing);
        }
        if (camcorderProfiles.get(5) != null && !model.contains("P5210")) {
            Logger.log(4, "VideoHelper2", "supports QUALITY_720P");
            Pair<Integer, Integer> wh = (Pair) camcorderProfiles.get(5);
            addQualityResolutions(resolutionUsed, 5, ((Integer) wh.first).intValue(), ((Integer) wh.second).intValue(), jpgSizes, result, isBackFacing);
        }
        if (camcorderProfiles.get(4) != null && !model.contains("SM-T320")) {
            Logger.log(4, "VideoHelper2", "supports QUALITY_480P");
            Pair<Integer, Integer> wh = (Pair) camcorderProfiles.get(4);
            addQualityResolutions(resolutionUsed, 4, ((Integer) wh.first).intValue(), ((Integer) wh.second).intValue(), jpgSizes, result, isBackFacing);
        }
        if (camcorderProfiles.get(3) != null) {
            Logger.log(4, "VideoHelper2", "supports QUALITY_CIF");
            Pair<Integer, Integer> wh = (Pair) camcorderProfiles.get(3);
            addQualityResolutions(resolutionUsed, 3, ((Integer) wh.first).intValue(), ((Integer) wh.second).intValue(), jpgSizes, result, isBackFacing);
        }
        if (camcorderProfiles.get(7) != null) {
            Logger.log(4, "VideoHelper2", "supports QUALITY_QVGA");
            Pair<Integer, Integer> wh = (Pair) camcorderProfiles.get(7);
            addQualityResolutions(resolutionUsed, 7, ((Integer) wh.first).intValue(), ((Integer) wh.second).intValue(), jpgSizes, result, isBackFacing);
        }
        if (camcorderProfiles.get(2) != null && !model.contains("SM-T320") && !model.contains("I9300")) {
            Logger.log(4, "VideoHelper2", "supports QUALITY_QCIF");
            Pair<Integer, Integer> wh = (Pair) camcorderProfiles.get(2);
            addQualityResolutions(resolutionUsed, 2, ((Integer) wh.first).intValue(), ((Integer) wh.second).intValue(), jpgSizes, result, isBackFacing);
        }
        if (camcorderProfiles.get(0) != null && !model.contains("SM-T320") && !model.contains("I9300")) {
            Logger.log(4, "VideoHelper2", "supports QUALITY_LOW");
            Pair<Integer, Integer> wh = (Pair) camcorderProfiles.get(0);
            addQualityResolutions(resolutionUsed, 0, ((Integer) wh.first).intValue(), ((Integer) wh.second).intValue(), jpgSizes, result, isBackFacing);
        }
        // Empty when no profile matched any output size; the order follows the calls above.
        return result;
    }
}

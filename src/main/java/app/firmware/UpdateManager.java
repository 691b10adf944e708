/*
 * Runs firmware updates for a connected base device and its markers through static state shared by
 * all callers: updateState, pendingMarker, updateNeeded, updateSteps and the progress LiveData.
 * Marker path: status callbacks or autoStartMarkerUpdate compare the marker's version with stored
 * firmware, send the embedded image to the current device, and record the marker in progress;
 * finishUpdate resets that state. Base path: initBaseUpdate shows the confirmation,
 * onBaseUpdateConfirmed checks battery and device state, buildUpdateSteps lists the needed types
 * in a fixed order, and manageBaseUpdateSteps starts the first one still flagged.
 * onBaseRebootedInBootloader re-enters that loop after the device restarts. generation must be set
 * before most of these calls, because its value is dereferenced without a null check.
 */
package app.firmware;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.melvofen.android.R;
import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.swivlconnect.device.DectFirmwareUpdater;
import com.melvofen.android.swivlconnect.device.DeviceCommand;
import com.melvofen.android.swivlconnect.device.MelvofenDevice;
import com.melvofen.android.swivlconnect.device.MelvofenGeneration;
import com.melvofen.android.utils.LogTraceUtils;
import com.melvofen.android.utils.Logger;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import app.device.monitor.LogUtil;

import app.device.monitor.DeviceEventHandler;

import device.protocol.Marker;
import device.protocol.MelvofenCommandExecutor;

import reporting.ErrorReporter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;

public final class UpdateManager {
    /**
     * 0 while no update runs, 1 once a base update is confirmed, 2 once a marker update starts;
     * the dialog and auto-start paths return early while it is nonzero.
     */
    public static int updateState = 0;
    /**
     * Ordered plan for the current base update; updateStepProgress uses an entry's index to place
     * its progress within the overall bar.
     */
    public static ArrayList<FirmwareType> updateSteps = new ArrayList<>();
    public static final FirmwareDialogManager dialogs = new FirmwareDialogManager();
    // a null value means the firmware has not been checked yet
    public static final HashMap<FirmwareType, Boolean> updateNeeded = MapsKt.hashMapOf(new Pair[]{TuplesKt.to(FirmwareType.BASE, null), TuplesKt.to(FirmwareType.BASE_BL, null), TuplesKt.to(FirmwareType.DECT, null), TuplesKt.to(FirmwareType.MARKER, null)});
    public static final UpdateManager instance = new UpdateManager();
    /**
     * Set here whenever a sent image will make the device reboot before the next step; it is never
     * cleared in this class.
     */
    public static boolean restartPending = false;
    /**
     * Lets initBaseUpdate resume a confirmed update on G3 and older devices; it is cleared when a
     * base check fails and when every step has finished.
     */
    public static boolean baseConfirmed = false;
    /**
     * When null, initBaseUpdate offers the update as UPDATE_OPTIONAL.
     */
    public static BaseUpdateType updateOption = null;
    public static MelvofenGeneration generation = null;
    public static Marker previousMarker = null;
    public static Marker currentMarker = null;
    /**
     * Marker whose update is in progress; autoStartMarkerUpdate compares against it to ignore a
     * repeated registration of the same marker.
     */
    public static Marker pendingMarker = null;
    public static final HashSet<FirmwareType> updatedTypes = new HashSet<>();
    /**
     * Holds null after a base update completes; initBaseUpdate reads that to tell a finished
     * update from one still running. progressData exposes the same object as read-only LiveData.
     */
    public static final MutableLiveData<Integer> progress = new MutableLiveData<>(0);
    public static final LiveData<Integer> progressData = progress;


    /**
     * Tries an update when the marker's version is unknown (null) or FirmwareKeeper holds a newer
     * version. With boolByRegister true, a marker equal to pendingMarker returns at once, so a
     * repeated registration does not restart the update.
     */
    public final void autoStartMarkerUpdate(Marker marker, boolean boolByRegister) {
        if (boolByRegister && Objects.equals(pendingMarker, marker)) {
            return;
        }
        currentMarker = marker;
        byte[] fwVersion = marker.firmwareVersion;
        Logger.log(3, "m", "marker update attempt");
        if (fwVersion == null || FirmwareKeeper.isStoredVersionNewer(fwVersion, FirmwareType.MARKER, marker.status.code)) {
            if (updateState != 0) {
                return;
            }
            try {
                // lets the compiler accept the IOException handler below
                if (false) {
                    throw (IOException) null;
                }
                Logger.log(3, "m", "starting marker update");
                if (!DeviceEventHandler.INSTANCE.isMarkerUpdatable()) {
                    dialogs.showErrorDialog(R.string.melvofen_update_error_message_marker_battery_level);
                    return;
                }
                // The device is asked to start first; only a zero result goes on to record the
                // pending marker, so a failed start is reported and leaves updateState at 0.
                int updateStart = DeviceEventHandler.currentDevice.startMarkerUpdate(FirmwareKeeper.readEmbeddedFirmware(MelvofenCapture.getInstance(), FirmwareType.MARKER, marker.status.ordinal()));
                if (updateStart != 0) {
                    ErrorReporter.report(LogTraceUtils.buildLogMessage("m", "onAutoStartUpdateDockedMarker", UpdateManager.class, "startPrimaryMarkerUpdate error result = " + updateStart), "ERROR");
                } else {
                    startMarkerUpdate(marker);
                    updatedTypes.add(FirmwareType.MARKER);
                    // The marker DECT part is also marked as updated when the status code is 2 or
                    // more and compareVersions returns positive for fwTempVersionD against the
                    // marker's version.
                    if (fwVersion != null && marker.status.code >= 2 && FirmwareKeeper.compareVersions(FirmwareKeeper.fwTempVersionD, fwVersion, FirmwareType.MARKER) > 0) {
                        updatedTypes.add(FirmwareType.MARKER_DECT);
                    }
                }
            } catch (IOException e) {
                Logger.log(6, "m", "Error accessing marker firmware included in application.");
                // Clearing the pending marker keeps a later registration of this marker from being
                // skipped as a duplicate.
                pendingMarker = (Marker) null;
                ErrorReporter.report(LogTraceUtils.buildLogMessage("m", "onAutoStartUpdateDockedMarker", UpdateManager.class, "Error accessing marker firmware included in application.", e.getMessage()), "ERROR");
            }
        }
    }

    /**
     * Sends no firmware; it only re-checks the battery, then records the marker and shows
     * progress. Setting updateState to 2 blocks further marker dialogs and auto-starts until
     * finishUpdate.
     */
    public final void startMarkerUpdate(Marker marker) {
        Logger.log(3, "m", "init marker update");
        if (!DeviceEventHandler.INSTANCE.isMarkerUpdatable()) {
            dialogs.showErrorDialog(R.string.melvofen_update_error_message_marker_battery_level);
            return;
        }
        updateState = 2;
        pendingMarker = marker;
        progress.setValue(0);
        dialogs.showProgressDialog(FirmwareType.MARKER);
    }

    /**
     * Unlike autoStartMarkerUpdate, this path does not check updateState or the battery and
     * ignores the device's start result; a read failure propagates to the caller.
     */
    public final void startMarkerFirmwareUpdate(Marker marker) throws IOException {
        Logger.log(3, "m", "starting marker update");
        updatedTypes.add(FirmwareType.MARKER);
        if (marker.firmwareVersion != null) {
            byte[] fwVersion = marker.firmwareVersion;
            if (marker.status.code >= 2 && FirmwareKeeper.compareVersions(FirmwareKeeper.fwTempVersionD, fwVersion, FirmwareType.MARKER) > 0) {
                updatedTypes.add(FirmwareType.MARKER_DECT);
            }
        }
        DeviceEventHandler.currentDevice.startMarkerUpdate(FirmwareKeeper.readEmbeddedFirmware(MelvofenCapture.getInstance(), FirmwareType.MARKER, marker.status.code));
    }

    public final void onMarkerUpdateCheck(Marker marker) {
        // Selects stored firmware by the global generation, while onMarkerStatus selects by the
        // marker's own status ordinal.
        if (FirmwareKeeper.isStoredVersionNewer(marker.firmwareVersion, FirmwareType.MARKER, generation.value)) {
            showMarkerUpdateDialog(marker.index);
        }
    }

    public final void onMarkerStuckInBoot() {
        Logger.log(3, "m", "marker stuck in boot mode");
    }

    public final void onMarkerStatus(Marker marker) {
        if (FirmwareKeeper.isStoredVersionNewer(marker.firmwareVersion, FirmwareType.MARKER, marker.status.ordinal())) {
            showMarkerUpdateDialog(marker.index);
        }
    }

    /**
     * Does nothing while any update runs or when no fragmentManager has been set. An existing
     * dialog is reused through its fragment tag, so at most one instance is added.
     */
    public final void showMarkerUpdateDialog(int markerIndex) {
        Logger.log(3, "m", "init marker update");
        if (updateState != 0) {
            return;
        }
        FirmwareDialogManager dialogManager = dialogs;
        MelvofenGeneration melvofenGeneration = generation;
        Logger.log(3, dialogManager.tag, "trying to show AskMarkerUpdateDialog");
        FragmentManager fragmentManager = dialogManager.fragmentManager;
        if (fragmentManager != null) {
            Fragment fragment = fragmentManager.findFragmentByTag(MarkerUpdateDialog.TAG);
            MarkerUpdateDialog dialog = fragment instanceof MarkerUpdateDialog ? (MarkerUpdateDialog) fragment : null;
            if (dialog == null) {
                dialog = new MarkerUpdateDialog();
                dialog.showMarkerDialog(melvofenGeneration.value, markerIndex, false);
            }
            dialog.showMarkerDialog(melvofenGeneration.value, markerIndex, false);
            // the static flag keeps a second dialog from being shown
            if (!dialog.isAdded() && !MarkerUpdateDialog.reopened) {
                dialog.show(fragmentManager, MarkerUpdateDialog.TAG);
                MarkerUpdateDialog.reopened = true;
            }
        }
    }

    /**
     * Ends a marker update only; the marker just handled becomes previousMarker. The base path
     * resets its own state at the end of manageBaseUpdateSteps.
     */
    public final void finishUpdate(boolean success) {
        updateState = 0;
        previousMarker = pendingMarker;
        pendingMarker = (Marker) null;
        updatedTypes.clear();
        if (success) {
            dialogs.showSuccessDialog(FirmwareType.MARKER);
        } else {
            dialogs.showMarkerUpdateFailedDialog();
        }
    }

    public final void updateStepProgress(FirmwareType firmwareType, int progressValue) {
        int idx = updateSteps.indexOf(firmwareType);
        if (idx >= 0) {
            // Each step counts as 100 units and the total is divided by the step count. Example:
            // three steps, DECT at index 2 with progressValue 50 gives (200 + 50) / 3 = 83. A type
            // missing from the plan leaves progress unchanged.
            int overallProgress = ((idx * 100) + progressValue) / updateSteps.size();
            progress.setValue(overallProgress);
        }
    }

    /**
     * Starts only one step per call, in priority bootloader, then base, then DECT; a null flag
     * counts as not needed. The flags are not cleared here. If DECT is the next step but the
     * device is inactive, nothing happens and the plan stays open.
     */
    public final void manageBaseUpdateSteps() {
        Logger.log(3, "m", "manage base update steps");
        if (Objects.equals(updateNeeded.get(FirmwareType.BASE_BL), true)) {
            Logger.log(3, "m", "starting bootloader update");
            try {
                // lets the compiler accept the IOException handler below
                if (false) {
                    throw (IOException) null;
                }
                DeviceEventHandler.currentDevice.startDeviceUpdate(FirmwareKeeper.readEmbeddedFirmware(MelvofenCapture.getInstance(), FirmwareType.BASE_BL, generation.value));
                // The bootloader image reboots the device; onBaseRebootedInBootloader continues
                // the plan afterwards.
                restartPending = true;
            } catch (IOException e) {
                dialogs.showErrorDialog(R.string.melvofen_update_error_message_fw_file);
            }
        } else if (Objects.equals(updateNeeded.get(FirmwareType.BASE), true)) {
            startBaseFirmwareUpdate();
        } else if (Objects.equals(updateNeeded.get(FirmwareType.DECT), true)) {
            if (DeviceEventHandler.currentDevice.active) {
                startDectFirmwareUpdate();
            }
        } else {
            // No flagged step remains, so the whole base update is finished and every piece of its
            // state is reset.
            dialogs.showSuccessDialog(FirmwareType.BASE);
            updateSteps.clear();
            updateState = 0;
            progress.setValue((Integer) null);
            baseConfirmed = false;
        }
    }

    /**
     * The list order is fixed (bootloader, base, DECT) and matches the priority in
     * manageBaseUpdateSteps, which keeps progress indices in step with the step actually running.
     */
    public final void buildUpdateSteps() {
        Logger.log(3, "m", "init base update steps");
        updateSteps.clear();
        if (Objects.equals(updateNeeded.get(FirmwareType.BASE_BL), true)) {
            updateSteps.add(FirmwareType.BASE_BL);
        }
        if (Objects.equals(updateNeeded.get(FirmwareType.BASE), true)) {
            updateSteps.add(FirmwareType.BASE);
        }
        if (Objects.equals(updateNeeded.get(FirmwareType.DECT), true)) {
            updateSteps.add(FirmwareType.DECT);
        }
        manageBaseUpdateSteps();
    }

    public final void startBaseFirmwareUpdate() {
        Logger.log(3, "m", "starting base fw update");
        try {
            // lets the compiler accept the IOException handler below
            if (false) {
                throw (IOException) null;
            }
            DeviceEventHandler.currentDevice.startDeviceUpdate(FirmwareKeeper.readEmbeddedFirmware(MelvofenCapture.getInstance(), FirmwareType.BASE, generation.value));
            // A base image followed by DECT means the device restarts before the next step.
            if (updateSteps.contains(FirmwareType.DECT)) {
                restartPending = true;
            }
        } catch (IOException e) {
            dialogs.showErrorDialog(R.string.melvofen_update_error_message_fw_file);
        }
    }

    public final void startDectFirmwareUpdate() {
        Logger.log(3, "m", "starting dect fw update");
        try {
            // lets the compiler accept the IOException handler below
            if (false) {
                throw (IOException) null;
            }
            DeviceEventHandler.currentDevice.startDectUpdate(FirmwareKeeper.readEmbeddedFirmware(MelvofenCapture.getInstance(), FirmwareType.DECT, generation.value));
        } catch (IOException e) {
            dialogs.showErrorDialog(R.string.melvofen_update_error_message_fw_file);
        }
    }

    /**
     * The image is read before the activity check, so a read failure throws even for an inactive
     * device. The updater is reset before the new image is assigned, and the header is then parsed
     * from that image.
     */
    public final void startMarkerDectUpdate(Marker marker) throws IOException {
        Logger.log(3, "m", "starting marker dect update");
        MelvofenDevice device = DeviceEventHandler.currentDevice;
        byte[] firmware = FirmwareKeeper.readEmbeddedFirmware(MelvofenCapture.getInstance(), FirmwareType.MARKER_DECT, marker.status.code);
        if (device.active) {
            LogUtil.appendAndLog(new StringBuilder("startMarkerDectUpdate: "), firmware.length, 3, "MelvofenDevice");
            DectFirmwareUpdater updater = device.markerDectUpdater;
            updater.reset();
            updater.dectFirmware = firmware;
            updater.parseHeader();
        }
    }

    public final void initBaseUpdate() {
        Logger.log(3, "m", "init base update");
        // a base update that was already running is resumed on older generations
        if (updateState == 1 && progress.getValue() == null) {
            // On newer generations, or without a prior confirmation, the stale state 1 is dropped
            // so the confirmation dialog can appear again.
            if (DeviceEventHandler.currentDevice.generation.compareTo(MelvofenGeneration.MELVOFEN_G3) <= 0 && baseConfirmed) {
                onBaseUpdateConfirmed();
                return;
            }
            updateState = 0;
        }
        // Any other running update, such as a marker update with state 2, blocks the dialog.
        if (updateState != 0) {
            return;
        }
        progress.setValue(0);
        dialogs.showBaseUpdateDialog(updateOption == null ? BaseUpdateType.UPDATE_OPTIONAL : updateOption, FirmwareType.BASE);
    }

    /**
     * Sets state 1 before any checks. If no base image is needed, only DECT or bootloader steps
     * are started.
     */
    public final void onBaseUpdateConfirmed() {
        Logger.log(3, "m", "base update confirmed by user");
        baseConfirmed = true;
        updateState = 1;
        progress.setValue(0);
        if (Objects.equals(updateNeeded.get(FirmwareType.BASE), true)) {
            dialogs.showProgressDialog(FirmwareType.BASE);
            if (!DeviceEventHandler.INSTANCE.isDeviceUpdatable()) {
                Logger.log(3, "m", "base battery too low for update");
                dialogs.showErrorDialog(R.string.low_battery_no_update);
                baseConfirmed = false;
                return;
            } else if (Objects.equals(DeviceEventHandler.currentDevice.bootMode, true)) {
                startBaseFirmwareUpdate();
                return;
            } else {
                MelvofenDevice device = DeviceEventHandler.currentDevice;
                boolean prepareUpdate;
                if (!device.active) {
                    prepareUpdate = false;
                } else {
                    MelvofenCommandExecutor executor = device.commandSender;
                    // The prepare command is only queued on the executor here and is not awaited.
                    executor.pending.add(executor.new PendingCommand(DeviceCommand.DEVICE_PREPARE_UPDATE, null));
                    Logger.log(3, "MelvofenDevice", "prepareDeviceUpdate");
                    prepareUpdate = true;
                }
                if (!prepareUpdate) {
                    Logger.log(3, "m", "base not active");
                    baseConfirmed = false;
                    dialogs.showErrorDialog(R.string.melvofen_update_error_message_base_not_active);
                    return;
                }
                Logger.log(3, "m", "restarting base...");
                progress.setValue(0);
                // G3 and older wait for the device to restart before building steps, while newer
                // devices build and start them immediately.
                if (DeviceEventHandler.currentDevice.generation.compareTo(MelvofenGeneration.MELVOFEN_G3) <= 0) {
                    restartPending = true;
                    return;
                } else {
                    buildUpdateSteps();
                    return;
                }
            }
        }
        // Reached only when the base itself needs no update. The DECT and bootloader path skips
        // the battery and activity checks.
        if (Objects.equals(updateNeeded.get(FirmwareType.DECT), true) || Objects.equals(updateNeeded.get(FirmwareType.BASE_BL), true)) {
            // The progress dialog shows DECT when DECT is needed, otherwise BASE.
            dialogs.showProgressDialog(Objects.equals(updateNeeded.get(FirmwareType.DECT), true) ? FirmwareType.DECT : FirmwareType.BASE);
            buildUpdateSteps();
        }
    }

    public final void onBaseRebootedInBootloader(byte[] bootloaderVersion) {
        Logger.log(3, "m", "on rebooted in bootloader");
        // Recomputes the bootloader flag from the version the rebooted device reports. With no
        // plan yet one is built; otherwise the existing plan continues and progress is restored to
        // 0 if it was null.
        updateNeeded.put(FirmwareType.BASE_BL, Boolean.valueOf(FirmwareKeeper.isStoredVersionNewer(bootloaderVersion, FirmwareType.BASE_BL, generation.value)));
        if (updateSteps.isEmpty()) {
            buildUpdateSteps();
            return;
        }
        if (progress.getValue() == null) {
            progress.setValue(0);
        }
        dialogs.showProgressDialog(FirmwareType.BASE);
        manageBaseUpdateSteps();
    }

    public final Boolean isBaseUpdateNeeded() {
        // Returns null until both BASE and DECT have been checked; an unchecked bootloader counts
        // as not needed. Example: BASE false, DECT false, BASE_BL true gives true.
        if (updateNeeded.get(FirmwareType.BASE) == null || updateNeeded.get(FirmwareType.DECT) == null) {
            return (Boolean) null;
        }
        Boolean baseNeeded = updateNeeded.get(FirmwareType.BASE);
        return baseNeeded || Objects.equals(updateNeeded.get(FirmwareType.BASE_BL), true) || updateNeeded.get(FirmwareType.DECT);
    }
}

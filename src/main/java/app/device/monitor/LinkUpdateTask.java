/*
 * Starts a LINK firmware update on the current device. It reads the embedded firmware chosen by
 * the stored command number, resets the device's extra updater and moves it into the
 * bootloader-switch state. The firmware is read even when the device is not active, and in that
 * case nothing else happens.
 */
package app.device.monitor;

import app.firmware.FirmwareKeeper;
import app.firmware.FirmwareType;
import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.swivlconnect.device.AppFirmwareUpdater;
import com.melvofen.android.swivlconnect.device.AppFirmwareUpdater.AppUpdateState;
import com.melvofen.android.swivlconnect.device.MelvofenDevice;

import java.util.Objects;

public final class LinkUpdateTask implements Runnable {
    public final int command;

    public LinkUpdateTask(int command) {
        this.command = command;
    }

    @Override
    public final void run() {
        MelvofenDevice device = DeviceEventHandler.currentDevice;
        MelvofenCapture melvofenCapture = MelvofenCapture.placeholder;
        byte[] firmware;
        try {
            firmware = FirmwareKeeper.readEmbeddedFirmware(MelvofenCapture.getInstance(), FirmwareType.LINK, this.command);
        } catch (java.io.IOException e) {
            // run() cannot declare it; a missing firmware file still ends the task with the error.
            throw new java.io.UncheckedIOException(e);
        }
        if (device.active) {
            // Logs the image size at priority 3 under the MelvofenDevice tag; a 4096-byte image
            // gives "startLinkUpdate: 4096".
            LogUtil.appendAndLog(new StringBuilder("startLinkUpdate: "), firmware.length, 3, "MelvofenDevice");
            AppFirmwareUpdater appFirmwareUpdater = device.extraUpdater;
            Objects.requireNonNull(appFirmwareUpdater);
            // Clears the counters, progress and flash state left by any earlier run, so the new
            // image starts from zero bytes written.
            appFirmwareUpdater.restartCount = 0;
            appFirmwareUpdater.flashState = null;
            appFirmwareUpdater.updateVersion = 1;
            appFirmwareUpdater.updateState = AppUpdateState.IDLE;
            appFirmwareUpdater.bytesWritten = 0;
            appFirmwareUpdater.lastProgress = 0;
            appFirmwareUpdater.linkFirmware = firmware;
            appFirmwareUpdater.setUpdateState(AppUpdateState.SWITCH_TO_BOOTLOADER);
            // If the device already reports boot mode, the state change is enough and no
            // run-bootloader request is sent.
            if (appFirmwareUpdater.device.bootMode) {
                return;
            }
            appFirmwareUpdater.sendRunBootloader();
        }
    }
}

/*
 * Decides whether the current device's IR frequency flag should be on, based on the user's marker
 * frequency mode and the capture mode. It records the decision on the device and, when the value
 * changes, queues a SET_IR_FREQUENCY command. getMarkerFrequencyMode supplies the mode and falls
 * back to 3 when no user is signed in.
 */
package com.melvofen.android.utils;

import android.util.Log;

import com.melvofen.android.CaptureMode;
import com.melvofen.android.db.greendao.UserDbEntity;
import com.melvofen.android.swivlconnect.device.DeviceCommand;
import com.melvofen.android.swivlconnect.device.MelvofenDevice;

import app.device.monitor.DeviceEventHandler;

import com.melvofen.android.utils.Logger;

import app.login.AccountHelper;

import device.protocol.MelvofenCommandExecutor;

public final class MarkerFrequencyUtils {

    public static final void applyIrFrequencyLevel(int mode, CaptureMode captureMode) {
        // Mode 1 always turns the flag on, mode 2 only in CLASSROOM and mode 3 only in REMOTE.
        // Example: mode 3 with CLASSROOM gives false.
        boolean flag = mode == 3 && captureMode == CaptureMode.REMOTE ||
                mode == 2 && captureMode == CaptureMode.CLASSROOM ||
                mode == 1;

        // Requires a current device; a null device throws NullPointerException on the next line.
        MelvofenDevice device = DeviceEventHandler.currentDevice;
        Boolean requiredLevel = flag;

        // Nothing is logged or sent when the stored flag already matches.
        if (device.statusFlag != requiredLevel) {
            device.statusFlag = requiredLevel;

            Logger.log(Log.DEBUG, "MelvofenDevice", "setRequiredIrFrequencyLevel: " + requiredLevel);
            if (requiredLevel != null) {
                boolean sensorFlag = requiredLevel;
                // Only send when the device is active and doesn't already use this level
                if (device.active && device.latchedFlag != Boolean.valueOf(sensorFlag)) {
                    MelvofenCommandExecutor commandSender = device.commandSender;
                    // The command is added to the executor's pending list rather than sent
                    // directly; as an inner-class instance, PendingCommand is tied to that
                    // executor.
                    commandSender.pending.add(commandSender.new PendingCommand(DeviceCommand.SET_IR_FREQUENCY, Boolean.valueOf(sensorFlag)));
                    Logger.log(Log.DEBUG, "MelvofenDevice", "sendIrFrequencyLevel: " + sensorFlag);
                }
            }
        }
    }

    public static final int getMarkerFrequencyMode() {
        int markerFrequencyMode;

        UserDbEntity user = AccountHelper.INSTANCE.getSession().user;
        // With no signed-in user, mode 3 is used, which turns the flag on only for REMOTE capture.
        markerFrequencyMode = user != null ? user.getMarkerFrequencyMode() : 3;

        return markerFrequencyMode;
    }
}

/*
 * Runs the I/O loop for one physical connection. A ProcessingThread reads from the socket's
 * ByteSource, passes each chunk to the bound MelvofenDevice and writes any reply through the
 * ByteSink. Between reads it drives the device's command executor and firmware updaters. The
 * device must be set before the thread starts, because run names the thread after device.deviceId
 * and calls into the device throughout; ConnectManager binds it and then starts the thread. When
 * the loop ends the streams and socket are closed, and after an I/O error on a mode 1 connection a
 * UsbRetryTask is posted to the main looper.
 */
package device.transport;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.melvofen.android.utils.Logger;

import com.melvofen.android.swivlconnect.device.AudioMode;
import com.melvofen.android.swivlconnect.device.DeviceKind;
import com.melvofen.android.swivlconnect.device.DectMode;
import com.melvofen.android.swivlconnect.device.DectRegion;
import com.melvofen.android.swivlconnect.device.DectUpdater;
import com.melvofen.android.swivlconnect.device.MarkerFirmwareUpdater;
import com.melvofen.android.swivlconnect.device.MelvofenDevice;
import com.melvofen.android.swivlconnect.device.MelvofenDeviceUpdater;
import com.melvofen.android.swivlconnect.device.UsbMode;

import device.protocol.Marker;
import device.protocol.MelvofenCommandExecutor;

import java.io.Closeable;
import java.io.IOException;

// connection of physical device (i.e. usb plugged, or bluetooth connected)
public class Connection {
    /**
     * read returns the count of bytes placed in the buffer, and the loop treats 0 or less as
     * nothing read.
     */
    public static interface ByteSource {
        int read(byte[] buffer) throws IOException;
        void close() throws IOException;
    }

    /**
     * Each write sends the whole array, and the loop calls it only with a non-empty reply.
     */
    public static interface ByteSink {
        void write(byte[] wBuffer) throws IOException;
        void close() throws IOException;
    }

    /**
     * Supplies both streams to ProcessingThread and is closed after them when the loop ends.
     */
    public static interface ConnectionSocket extends Closeable {
        ByteSource getInputStream() throws IOException;
        ByteSink getOutputStream() throws IOException;
    }

    public MelvofenDevice device;
    /**
     * ConnectManager compares this with MelvofenGeneration values; in run, a value of 1 makes a
     * stream IOException request a USB retry.
     */
    public final int mode;
    /**
     * Created with the Connection but not started here; ConnectManager starts it only while its
     * state is NEW.
     */
    public final ProcessingThread processingThread;
    /**
     * ConnectManager turns AOA mode off when this is AOA and AOA is disabled there.
     */
    public ConnectionType connectionType;

    /**
     * Owns the socket for one connection and loops over read, reply, queued commands and updater
     * steps until interrupted or a stream fails.
     */
    public class ProcessingThread extends Thread {
        public final ConnectionSocket manager;
        /**
         * Set in the IOException handler and checked after cleanup to post a UsbRetryTask. Cleared
         * once the streams open and again when the retry is posted.
         */
        public boolean retryPending = false;

        public ProcessingThread(ConnectionSocket m) {
            manager = m;
        }

        @Override
        public void interrupt() {
            // The loop sees the flag at its next while check, and an interrupt during the 5 ms
            // sleep ends the loop at once.
            Logger.log(Log.WARN, "MelvofenConnection", "thread is interrupted");
            super.interrupt();
        }

        @Override
        public void run() {
            // device must already be bound, because the thread name and every later step use it.
            Logger.log(Log.DEBUG, "MelvofenConnection", "ProcessingThread-" + device.deviceId + " is started");
            this.setName("ProcessingThread-" + device.deviceId);

            // One reused 1024-byte buffer; handleXportInput receives it with the count from the
            // latest read.
            byte[] buffer = new byte[1024];
            int bytes = 0;

            ByteSource inStream = null;
            ByteSink outStream = null;

            // If either stream cannot be obtained, the loop and both setConnected calls are
            // skipped, but any stream that did open and the socket are still closed below.
            try {
                inStream = manager.getInputStream();
                outStream = manager.getOutputStream();
            } catch (IOException e) {
                Logger.log(Log.ERROR, "MelvofenConnection", "BT streams not created: " + e.getMessage());
            }

            if (inStream != null && outStream != null) {

                // Marked connected only once both streams exist, and marked disconnected after the
                // loop ends for any reason.
                device.setConnected(true);

                retryPending = false;

                // ready to exchange info, listen to incoming messages
                while (!isInterrupted()) {
                    try {
                        // The count can be 0 or negative when nothing was read. It is passed
                        // unchanged to handleXportInput.
                        bytes = inStream.read(buffer);

                        // -1 stands for no reply, so with a non-positive read count it lets the
                        // idle sleep below happen.
                        int outBytes = -1;
                        byte[] outBuffer = device.handleXportInput(buffer, bytes);
                        if (outBuffer != null) {
                            outBytes = outBuffer.length;
                            if (outBytes > 0)
                                outStream.write(outBuffer);
                        }

                        // The timed sends, queued commands and updater steps below run once per
                        // loop pass, so how often they fire depends on how often read returns.
                        if (device.connected) {
                            MelvofenCommandExecutor executor = device.commandSender;

                            // periodic application status
                            if ((System.currentTimeMillis() >= executor.lastStatusTime + 1000L || executor.statusRequested)
                                    && executor.device.active) {
                                Logger.log(Log.DEBUG, "MelvofenCommandExecutor", "Sending: ICMD_APP_STATUS");
                                // Ten-byte payload starting at zero: bit value 2 of byte 1 is set
                                // while recording, and bit value 8 of byte 2 while live.
                                byte[] status = new byte[10];
                                if (executor.device.recording) {
                                    status[1] |= 2;
                                }
                                // forcedLiveMode wins when set. Otherwise liveMode counts only
                                // when it is Boolean.TRUE, so a null liveMode reads as not live.
                                if (executor.device.forcedLiveMode == null
                                        ? Boolean.TRUE.equals(executor.device.liveMode)
                                        : executor.device.forcedLiveMode.booleanValue()) {
                                    status[2] |= 8;
                                }
                                // The request flag is cleared and the time stamped only once this
                                // status is queued, so the next periodic status waits another 1000
                                // ms.
                                executor.statusRequested = false;
                                executor.enqueueFrame(140, status, 0, 0);
                                executor.lastStatusTime = System.currentTimeMillis();
                            }

                            // periodic application handshake
                            if (System.currentTimeMillis() >= executor.lastHandshakeTime + 5000L
                                    && executor.device.active) {
                                Logger.log(Log.DEBUG, "MelvofenCommandExecutor", "Sending: ICMD_APP_HANDSHAKE");
                                executor.enqueueFrame(110, new byte[]{15, 20}, 0, 0);
                                executor.lastHandshakeTime = System.currentTimeMillis();
                            }

                            // send queued commands until one of them cannot be sent
                            for (MelvofenCommandExecutor.PendingCommand command : executor.pending) {
                                boolean sent;
                                // Dispatch is by the ordinal of command.callback, and each case
                                // casts the token to the type it expects.
                                switch (command.callback.ordinal()) {
                                    case 0:
                                        sent = executor.sendGetExtendedState();
                                        break;
                                    case 1:
                                        sent = executor.sendAudioConnector((DeviceKind) command.token);
                                        break;
                                    case 2:
                                        sent = executor.sendIrTracking((Boolean) command.token);
                                        break;
                                    case 3: {
                                        // For example, true gives payload {14, 1} and last
                                        // argument (1 << 8) | 0xe = 270, while false gives {14, 0}
                                        // and 14. A non-negative return from enqueueFrame counts
                                        // as sent.
                                        int enabled = ((Boolean) command.token).booleanValue() ? 1 : 0;
                                        Logger.log(Log.DEBUG, "MelvofenCommandExecutor",
                                                "Sending: MELVOFEN_PARAM_IR_FREQ_REDUCING " + (enabled != 0));
                                        sent = executor.enqueueFrame(31, new byte[]{14, (byte) enabled}, 31,
                                                (enabled & 0xff) << 8 | 0xe) >= 0;
                                        break;
                                    }
                                    case 4:
                                        sent = executor.sendMarkerAudio((AudioMode) command.token);
                                        break;
                                    case 5:
                                        sent = executor.sendMarkerVolume((int[]) command.token);
                                        break;
                                    case 6:
                                        sent = executor.sendUsbA((UsbMode) command.token);
                                        break;
                                    case 7:
                                        sent = executor.sendDectMode((DectMode) command.token);
                                        break;
                                    // Cases 8 to 11 start firmware work through the device or
                                    // marker updaters and always count as sent, so each is removed
                                    // after one attempt.
                                    case 8: {
                                        MelvofenDevice target = executor.device;
                                        byte[] firmware = (byte[]) command.token;
                                        Logger.log(Log.DEBUG, "MelvofenDevice", "doStartUpdate: " + firmware.length);
                                        target.deviceUpdater.beginUpdate(firmware);
                                        sent = true;
                                        break;
                                    }
                                    case 9: {
                                        MelvofenDevice target = executor.device;
                                        byte[] firmware = (byte[]) command.token;
                                        Logger.log(Log.DEBUG, "MelvofenDevice", "doStartDectUpdate: " + firmware.length);
                                        // The DECT updater is reset before the new firmware is
                                        // stored and its header read.
                                        DectUpdater dectUpdater = target.baseDectUpdater;
                                        dectUpdater.reset();
                                        dectUpdater.firmware = firmware;
                                        dectUpdater.readHeader();
                                        sent = true;
                                        break;
                                    }
                                    case 10: {
                                        MelvofenDevice target = executor.device;
                                        Logger.log(Log.DEBUG, "MelvofenDevice", "doPrepareUpdate");
                                        // Unlike case 8, this starts the device updater with null
                                        // firmware.
                                        target.deviceUpdater.beginUpdate(null);
                                        sent = true;
                                        break;
                                    }
                                    case 11: {
                                        Marker targetMarker = executor.device.getMainMarker();
                                        byte[] firmware = (byte[]) command.token;
                                        // Without a marker bootloader nothing starts, yet the
                                        // command still counts as sent and is dropped.
                                        if (targetMarker.bootloader != null) {
                                            Logger.log(Log.DEBUG, "MelvofenMarker", "doStartUpdate: " + firmware.length);
                                            MarkerFirmwareUpdater markerUpdater = targetMarker.bootloader;
                                            markerUpdater.reset();
                                            markerUpdater.markerFirmware = firmware;
                                            Logger.log(Log.DEBUG, "MelvofenMarkerUpdater",
                                                    "start. isBootmode = " + markerUpdater.device.bootMode);
                                            // The marker updater is reset and moved to
                                            // SWITCH_TO_BOOTLOADER before any request is sent, so
                                            // the periodic marker step below can resend it after
                                            // 2000 ms.
                                            markerUpdater.setUpdateState(MarkerFirmwareUpdater.MarkerUpdateState.SWITCH_TO_BOOTLOADER);
                                            // A null or false bootMode first asks the marker to
                                            // run its bootloader; only Boolean.TRUE goes straight
                                            // to checking bootloader state.
                                            if (!Boolean.TRUE.equals(markerUpdater.device.bootMode)) {
                                                markerUpdater.sendRunBootloader();
                                            } else {
                                                markerUpdater.checkBootloaderState();
                                            }
                                        }
                                        sent = true;
                                        break;
                                    }
                                    case 12:
                                        executor.btName = (String) command.token;
                                        sent = executor.sendBtName();
                                        break;
                                    case 13:
                                        executor.moveLoader = (ConnectManager.ConnectionListener) command.token;
                                        Logger.log(Log.DEBUG, "MelvofenCommandExecutor", "Sending: ICMD_APP_MOVE_LOAD");
                                        throw new NullPointerException();
                                    case 14:
                                        sent = executor.sendMoveStart((Integer) command.token);
                                        break;
                                    case 15:
                                        sent = executor.sendMoveResetPosition();
                                        break;
                                    case 16:
                                        sent = executor.sendMotionConfig((Integer) command.token);
                                        break;
                                    case 17:
                                        sent = executor.sendMotionPauseOrResume((Boolean) command.token);
                                        break;
                                    case 18:
                                        sent = executor.sendTrackedMarker((Integer) command.token);
                                        break;
                                    case 19:
                                        sent = executor.sendDectRegion((DectRegion) command.token);
                                        break;
                                    case 20:
                                        // audioChannels is stored before the send, so the value is
                                        // kept even if the send fails and the command stays
                                        // queued.
                                        sent = executor.sendAudioChannels(executor.audioChannels = (int[]) command.token);
                                        break;
                                    case 21:
                                        sent = executor.sendMarkerLabel((int[]) command.token);
                                        break;
                                    case 22:
                                        sent = executor.sendSpecialAudioMode((int[]) command.token);
                                        break;
                                    case 23:
                                        sent = executor.sendMultichannelMode();
                                        break;
                                    case 24:
                                        sent = executor.sendPrimaryMarker((Integer) command.token);
                                        break;
                                    case 25:
                                        sent = executor.sendDeviceCharging((Integer) command.token);
                                        break;
                                    case 26:
                                        sent = executor.sendGetLogs((int[]) command.token);
                                        break;
                                    case 27:
                                        sent = executor.sendKillLogs((Integer) command.token);
                                        break;
                                    // Unknown commands are logged and treated as sent, so they are
                                    // removed instead of blocking the queue.
                                    default:
                                        Logger.log(Log.DEBUG, "MelvofenCommandExecutor", "unknown command: " + command.callback);
                                        sent = true;
                                        break;
                                }
                                if (!sent) {
                                    break;
                                }
                                executor.pending.remove(command);
                            }

                            // run device updater
                            MelvofenDeviceUpdater updater = device.deviceUpdater;
                            // Once 30000 ms have passed since the updater's last state change, its
                            // state ordinal picks a step; before that only checkBootloaderState
                            // runs. Ordinal 0 does nothing, 1 and 4 wait for the matching
                            // bootMode, and any other calls handleCommandError.
                            if (System.currentTimeMillis() >= updater.stateChangedAt + 30000L) {
                                int ordinal = updater.state.ordinal();
                                if (ordinal != 0) {
                                    if (ordinal != 1) {
                                        if (ordinal != 4) {
                                            Logger.log(Log.DEBUG, "MelvofenDeviceUpdater", "task() + default");
                                            updater.handleCommandError();
                                        } else {
                                            Logger.log(Log.DEBUG, "MelvofenDeviceUpdater", "task() + SWITCH_TO_FIRMWARE");
                                            // When bootMode is Boolean.FALSE the updater returns
                                            // to IDLE and its timer restarts.
                                            if (updater.device.bootMode == Boolean.FALSE) {
                                                Logger.log(Log.DEBUG, "MelvofenDeviceUpdater",
                                                        "task() +device.bootMode == (Boolean) false");
                                                updater.setState(MelvofenDeviceUpdater.BootloaderUpdateState.IDLE);
                                                updater.stateChangedAt = System.currentTimeMillis();
                                            }
                                        }
                                    } else {
                                        Logger.log(Log.DEBUG, "MelvofenDeviceUpdater", "task() + SWITCH_TO_BOOTLOADER");
                                        // Once boot mode is reported, an update restarts only if
                                        // firmware is held. The timer is reset either way, so the
                                        // next step waits another 30000 ms.
                                        if (updater.device.bootMode == Boolean.TRUE) {
                                            Logger.log(Log.DEBUG, "MelvofenDeviceUpdater",
                                                    "task() +device.bootMode == (Boolean) true");
                                            if (updater.firmware != null) {
                                                updater.setState(MelvofenDeviceUpdater.BootloaderUpdateState.START_UPDATE);
                                                updater.restartUpdate();
                                            }
                                            updater.stateChangedAt = System.currentTimeMillis();
                                        }
                                    }
                                }
                            } else {
                                updater.checkBootloaderState();
                            }

                            // run marker updater
                            Marker marker = device.getMainMarker();
                            // Marker updates advance only while the main marker exists and is
                            // connected, and they use a shorter 2000 ms step.
                            if (marker != null && marker.connected) {
                                MarkerFirmwareUpdater bootloader = marker.bootloader;
                                if (bootloader != null) {
                                    if (System.currentTimeMillis() >= bootloader.stateChangedAt + 2000L) {
                                        int ordinal = bootloader.updateState.ordinal();
                                        // Ordinal 1 resends the bootloader request and ordinal 4
                                        // asks to run the application, each resetting the timer.
                                        // Ordinal 0 is left alone and any other reports a command
                                        // error.
                                        if (ordinal != 0) {
                                            if (ordinal != 1) {
                                                if (ordinal != 4) {
                                                    bootloader.onUpdateCommandError();
                                                } else {
                                                    Logger.log(Log.DEBUG, "MelvofenMarkerUpdater", "task() + SWITCH_TO_FIRMWARE");
                                                    bootloader.runApplication();
                                                    bootloader.stateChangedAt = System.currentTimeMillis();
                                                }
                                            } else {
                                                Logger.log(Log.DEBUG, "MelvofenMarkerUpdater", "task() + SWITCH_TO_BOOTLOADER");
                                                bootloader.sendRunBootloader();
                                                bootloader.stateChangedAt = System.currentTimeMillis();
                                            }
                                        }
                                    } else {
                                        bootloader.checkBootloaderState();
                                    }
                                }
                            }
                        }

                        // Sleeps 5 ms only when a pass neither read nor wrote, so traffic is not
                        // delayed. InterruptedException clears the interrupt flag, so the loop is
                        // left by break rather than by its while check.
                        if (bytes <= 0 && outBytes <= 0) {
                            try {
                                Thread.sleep(5);
                            } catch (InterruptedException e) {
                                break;
                            }
                        }
                    } catch (IOException e) {
                        Logger.log(Log.ERROR, "MelvofenConnection", "Stream IOException " + e.getMessage());
                        Logger.log(Log.ERROR, "MelvofenConnection", "Stream interrupted: " + isInterrupted() +
                                ", thread: " + currentThread().getName());
                        // Only mode 1 connections ask for a USB rescan; other stream failures just
                        // end the thread.
                        if (mode == 1) {
                            // request a retry once the thread stops
                            retryPending = true;
                        }
                        break;
                    }
                }

                device.setConnected(false);
            }

            // Streams are closed before the socket, and each failure is only logged so the
            // remaining closes still run.
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    Logger.log(Log.ERROR, "MelvofenConnection", "inStream.close() failed " + e.getMessage());
                }
            }

            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    Logger.log(Log.ERROR, "MelvofenConnection", "outStream.close() failed " + e.getMessage());
                }
            }

            try {
                manager.close();
            } catch (IOException e) {
                Logger.log(Log.ERROR, "MelvofenConnection", "socket.close() failed " + e.getMessage());
            }

            Logger.log(Log.DEBUG, "MelvofenConnection", "ProcessingThread-" + device.deviceId + " stopped");

            // The rescan is posted to the main looper with a 100 ms delay, so UsbRetryTask runs on
            // the main thread with the manager held in ConnectManager.instance at this moment.
            if (retryPending) {
                retryPending = false;
                // start scanning for devices once again
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.postDelayed(new UsbRetryTask(ConnectManager.instance), 100);
            }            
        }
    }

    /**
     * Builds the thread without starting it; mode is fixed here while connectionType stays
     * assignable.
     */
    public Connection(ConnectionSocket manager, int mode, ConnectionType connectionType) {
        this.processingThread = new ProcessingThread(manager);
        this.mode = mode;
        this.connectionType = connectionType;
    }

}

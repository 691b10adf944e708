/*
 * A BroadcastReceiver with two roles chosen by its constructor. One forwards every intent to the
 * StateBroadcaster that created it. The other reads the battery "level" and "status" extras and
 * queues them as a SEND_DEVICE_BATTERY command on the active device's command executor.
 * StateBroadcaster.updateRegistration creates the forwarding kind, while the battery kind uses its
 * own class name as the log tag.
 */
package device.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melvofen.android.swivlconnect.device.MelvofenDevice;
import com.melvofen.android.swivlconnect.device.DeviceCommand;
import com.melvofen.android.utils.Logger;

import app.device.monitor.DeviceEventHandler;

import device.protocol.MelvofenCommandExecutor;


public final class BroadcastRelay extends BroadcastReceiver {
    // 0 forwards to a StateBroadcaster, any other value reports battery state to the device.
    public final int kind;
    /**
     * Holds the StateBroadcaster for kind 0, or the log tag string otherwise; onReceive casts it
     * according to kind.
     */
    public final Object owner;

    public BroadcastRelay(StateBroadcaster<?> broadcaster) {
        this.kind = 0;
        this.owner = broadcaster;
    }

    public BroadcastRelay() {
        this.kind = 1;
        this.owner = BroadcastRelay.class.getSimpleName();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (kind) {
            case 0: {
                ((StateBroadcaster) owner).onReceive(context, intent);
                return;
            }
            default: {
                int value = intent.getIntExtra("level", -1);
                int status = intent.getIntExtra("status", -1);
                String tag = (String) owner;
                Logger.log(3, tag, "batteryLevel = " + value + ", status = " + status);
                // A missing "level" extra (-1) sends nothing; a missing status is still sent, as
                // 0xff after masking.
                if (value != -1) {
                    MelvofenDevice device = DeviceEventHandler.currentDevice;
                    if (device != null && device.active) {
                        MelvofenCommandExecutor executor = device.commandSender;
                        DeviceCommand command = DeviceCommand.SEND_DEVICE_BATTERY;
                        // Level in the low byte, status in the next byte.
                        Integer payload = value & 0xff | (status & 0xff) << 8;
                        // The command is only added to the executor's pending list, not sent here.
                        // Example: level 85 and status 2 give 85 | 512 = 597.
                        executor.pending.add(executor.new PendingCommand(command, payload));
                        StringBuilder message = new StringBuilder();
                        message.append("sendDeviceBattery: ");
                        message.append(value);
                        message.append(", status: ");
                        message.append(status);
                        Logger.log(3, "MelvofenDevice", message.toString());
                    }
                }
                return;
            }
        }
    }
}

/*
 * Immutable value that pairs a device id with its connection type; equality, hashing and the text
 * form all use exactly these two fields, so instances can serve as map keys or set members.
 */
package device.protocol;

import com.melvofen.android.swivlconnect.device.ConnectionType;

public final class PairedDevice {

    public final int deviceId;
    public final ConnectionType deviceType;

    public PairedDevice(int deviceId, ConnectionType deviceType) {
        super();
        this.deviceId = deviceId;
        this.deviceType = deviceType;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PairedDevice)) {
            return false;
        } else {
            PairedDevice that = (PairedDevice) other;
            if (deviceId != that.deviceId) {
                return false;
            } else {
                return deviceType == that.deviceType;
            }
        }
    }

    @Override
    public int hashCode() {
        int result = Integer.hashCode(deviceId);
        // Combines the fields as 31 times the id hash plus the type hash; for example, id 2
        // contributes 62 before the type's hash is added.
        return result * 31 + deviceType.hashCode();
    }

    @Override
    public String toString() {
        return "PairedDevice(deviceID=" + deviceId + ", type=" + deviceType + ')';
    }
}

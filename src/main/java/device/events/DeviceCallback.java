/*
 * Three callbacks: a DeviceLink result, a connected MelvofenDevice, or an exception paired with
 * its link.
 */
package device.events;

import com.melvofen.android.swivlconnect.device.MelvofenDevice;
import device.transport.DeviceLink;

public interface  DeviceCallback {
    void onResult(DeviceLink device);
    void onConnected(MelvofenDevice instance);
    void onError(Exception error, DeviceLink device);
}

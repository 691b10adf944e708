/*
 * Receives a device event with its source device, a value and extra data.
 */
package device.events;

import com.melvofen.android.swivlconnect.device.MelvofenDevice;

public interface DeviceEventListener {
    void onEvent(MelvofenDevice origin, DeviceEvent evt, Object value, Object extra);
}

/*
 * Immutable value that bundles a device, an event type and a payload; FlashManager's handler
 * builds one for each event it accepts and queues it. Equality and hashing cover all three fields,
 * and any of them may be null.
 */
package app.flash;

import com.melvofen.android.swivlconnect.device.MelvofenDevice;

import device.events.DeviceEvent;

public final class FlashEvent {
    public final MelvofenDevice device;
    public final DeviceEvent type;
    public final Object payload;

    public FlashEvent(MelvofenDevice melvofenDevice, DeviceEvent deviceEvent, Object obj) {
        this.device = melvofenDevice;
        this.type = deviceEvent;
        this.payload = obj;
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof FlashEvent) {
                FlashEvent flashEvent = (FlashEvent) other;
                if (kotlin.jvm.internal.Intrinsics.areEqual(this.device, flashEvent.device) && kotlin.jvm.internal.Intrinsics.areEqual(this.type, flashEvent.type) && kotlin.jvm.internal.Intrinsics.areEqual(this.payload, flashEvent.payload)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        MelvofenDevice melvofenDevice = this.device;
        // Null fields hash as 0; for example a null device and a type hashing to 7 give (0 + 7) *
        // 31 = 217, plus the payload's hash.
        int hashCode = (melvofenDevice != null ? melvofenDevice.hashCode() : 0) * 31;
        DeviceEvent deviceEvent = this.type;
        int hashCode2 = (hashCode + (deviceEvent != null ? deviceEvent.hashCode() : 0)) * 31;
        Object obj = this.payload;
        return hashCode2 + (obj != null ? obj.hashCode() : 0);
    }

    public String toString() {
        StringBuilder a = new StringBuilder("FlashEvent(device=");
        a.append(this.device);
        a.append(", type=");
        a.append(this.type);
        // The payload is printed under the label obj1, not payload.
        a.append(", obj1=");
        a.append(this.payload);
        a.append(")");
        return a.toString();
    }
}

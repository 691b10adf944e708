package device.events;

import com.melvofen.android.swivlconnect.device.MelvofenDevice;

/**
 * Delivers a {@link DeviceEvent} to a {@link DeviceEventListener}, but only if that listener
 * is still registered on the device for this event when the task runs.
 */
public final class EventDispatchTask implements Runnable {

    public DeviceEventListener listener;
    public MelvofenDevice device;
    public DeviceEvent event;
    public Object value;
    public Object extra;


    public EventDispatchTask(DeviceEventListener listener, MelvofenDevice device, DeviceEvent event, Object value, Object extra) {
        this.listener = listener;
        this.device = device;
        this.event = event;
        this.value = value;
        this.extra = extra;
    }

    @Override
    public void run() {
        // Checked when the task runs rather than when it is created, so a listener removed after
        // queuing never receives the event.
        if (device.listenersByEvent.get(event.ordinal()).contains(listener))
            listener.onEvent(device, event, value, extra);
    }
}

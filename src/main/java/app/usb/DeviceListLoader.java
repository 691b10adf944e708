package app.usb;

import cb.x_2;

import logging.Logger;

import java.util.Collection;

public class DeviceListLoader implements bb.d_2 {

    public final UsbConnectionManager owner;

    public DeviceListLoader(UsbConnectionManager owner) {
        this.owner = owner;
    }

    /**
     * Per tick, waits 500 ms and then emits the attached devices. PollingEndAction is attached to
     * that list stream, where it sets pollingState back to -1.
     */
    @Override
    public Object call(Object obj) {
        final UsbConnectionManager manager = owner;
        Long tick = (Long) obj;
        Logger.log(3, "b", "Delay emulating calculation : " + Thread.currentThread().getName());
        try {
            Thread.sleep(500L);
        } catch (InterruptedException e) {
            // An interrupt only ends the wait early; enumeration still proceeds.
            e.printStackTrace();
        }
        Collection collection = manager.usbManager.getDeviceList().values();
        xa.c_2 source = xa.c_2.a(new cb.h_2<>(collection)).i(za.a_2.a());
        PollingEndAction onCompleted = new PollingEndAction(manager);
        bb.c_2.a_2 empty = bb.c_2.a;
        fb.a_2 observer = new fb.a_2<>(empty, empty, onCompleted);
        x_2 operator = new x_2<>(observer);
        return xa.c_2.a(new cb.i_2<>(source.d, operator));
    }
}

/*
 * One polling step, run on the observe scheduler for each interval tick. It sleeps half a second,
 * then emits every device in the USB manager's current list on the main thread, and runs
 * PollingEndAction once that list is exhausted.
 */
package app.usb;


import com.melvofen.android.utils.Logger;

import java.util.Collection;

public class DeviceListLoader implements rx.functions.Func1 {

    public final UsbConnectionManager owner;

    public DeviceListLoader(UsbConnectionManager owner) {
        this.owner = owner;
    }

    @Override
    public Object call(Object obj) {
        final UsbConnectionManager manager = owner;
        Long tick = (Long) obj;
        Logger.log(3, "b", "Delay emulating calculation : " + Thread.currentThread().getName());
        try {
            // Blocks the calling worker thread for 500 ms; an interrupt is only printed and the
            // scan still goes on.
            Thread.sleep(500L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Collection collection = manager.usbManager.getDeviceList().values();
        rx.Observable source = rx.Observable.from(collection).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
        PollingEndAction onCompleted = new PollingEndAction(manager);
        return source.doOnCompleted(onCompleted);
    }
}

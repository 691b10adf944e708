/*
 * Collects device events into a queue and starts a coroutine when the queue was empty. Events
 * arrive through DefaultHandler.onEvent, which drops them while the protection timer is open and
 * otherwise appends them to pendingEvents. Only an event that finds the queue empty launches
 * handleRobotEventsBlock on the main dispatcher and stores its Job. All state is static and shared
 * by every caller.
 */
package app.flash;

import java.util.ArrayList;
import java.util.List;

import com.melvofen.android.swivlconnect.device.MelvofenDevice;

import device.events.DeviceEvent;
import device.events.DeviceEventListener;
import device.protocol.Marker;
import kotlinx.coroutines.BuildersKt;
import kotlin.jvm.internal.Intrinsics;
import app.throttle.ProtectionChecker;
import app.throttle.ProtectionTimer;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;
import kotlinx.coroutines.Job;

public final class FlashManager {

    public static final DeviceEvent[] TRACKED_EVENTS = {DeviceEvent.BASE_ACTIVE, DeviceEvent.BASE_CONNECT, DeviceEvent.BASE_STATE, DeviceEvent.MARKER_CONNECT};

    public static DeviceEventListener eventListener = DefaultHandler.INSTANCE;

    public static final FlashEventList eventList = new FlashEventList();

    public static final List<FlashEvent> pendingEvents = new ArrayList<>();

    /**
     * While this timer reports open, incoming events are discarded rather than queued; it is built
     * with 5000.
     */
    public static final ProtectionChecker protection = new ProtectionTimer(5000L);

    public static final List<FlashListener> listeners = new ArrayList<>();

    public static Job job;

    public static List<Marker> markers;

    public static final FlashManager INSTANCE = new FlashManager();

    public static final class DefaultHandler implements DeviceEventListener {
        public static final DefaultHandler INSTANCE = new DefaultHandler();

        @Override
        public final void onEvent(MelvofenDevice melvofenDevice, DeviceEvent deviceEvent, Object obj, Object obj2) {
            // The field is declared as ProtectionChecker but cast here, so it must stay a
            // ProtectionTimer.
            if (!((ProtectionTimer) FlashManager.protection).isOpen()) {
                // Emptiness is read before the add, so only the first event into an empty queue
                // launches a coroutine; later ones just join the queue.
                boolean isEmpty = FlashManager.pendingEvents.isEmpty();
                FlashEvent flashEvent = new FlashEvent(melvofenDevice, deviceEvent, obj);
                if (isEmpty) {
                    GlobalScope scope = GlobalScope.INSTANCE;
                    // reading the field initializes the dispatcher holder before launching
                    CoroutineDispatcher dispatcher = Dispatchers.getDefault();
                    FlashManager.job = BuildersKt.launch(scope, Dispatchers.getMain(), CoroutineStart.DEFAULT, HandleRobotEventsKt.handleRobotEventsBlock);
                }
                // A null device or type throws here, before the event is added to the queue; the
                // fourth argument is not kept.
                Intrinsics.checkNotNullExpressionValue(melvofenDevice, "device");
                Intrinsics.checkNotNullExpressionValue(deviceEvent, "type");
                FlashManager.pendingEvents.add(flashEvent);
            }
        }
    }

    /**
     * Checks marker slots 0 to 7 and keeps, in slot order, those that exist and are connected; for
     * example connected markers in slots 1 and 4 give a two-element list, and none gives an empty
     * list.
     */
    public final List<Marker> getConnectedMarkers(MelvofenDevice melvofenDevice) {
        ArrayList<Marker> arrayList = new ArrayList<>();
        int i = 0;
        while (i < 8) {
            Marker marker = melvofenDevice.getMarker(i);
            Marker marker2 = marker != null ? marker.connected ? marker : null : null;
            if (marker2 != null) {
                arrayList.add(marker2);
            }
            i++;
        }
        return arrayList;
    }

    /**
     * Duplicates, judged by equals, are ignored.
     */
    public void addListener(FlashListener flashListener) {
        if (!listeners.contains(flashListener)) {
            listeners.add(flashListener);
        }
    }
}

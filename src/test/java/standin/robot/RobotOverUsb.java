// Test-side glue for the robot stand-in over USB: plugs a G3 or G4 base into the phone's USB host port, as Robolectric's
// UsbManager holds devices (permission granted), starts the activity the manifest names for USB_DEVICE_ATTACHED as the
// phone does, and runs the stand-in at the far end of the base's USB serial port (ShadowUsbSerialTransfers carries
// the app's bulk transfers to it).
package standin.robot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public final class RobotOverUsb {
    /** the base's USB ids: vendor 0x0483, product 0xA1DC (G3) or 0xA36A (G4) */
    static final int VENDOR = 0x0483, G3 = 0xA1DC, G4 = 0xA36A;
    private static final Map<String, Port> ports = new HashMap<>();
    private static int plugged;

    private RobotOverUsb() {
    }

    /**
     * The robot's cable goes into the phone: the base ({@code generation} "g3" or "g4") is on the USB bus, and the
     * activity the manifest names for USB_DEVICE_ATTACHED (if its device filter takes the base) is started with it,
     * as Android does. Returns that activity's intent, or null when none takes it.
     */
    public static Intent plugIn(RobotStandIn robot, String generation) {
        int product = "g3".equals(generation) ? G3 : "g4".equals(generation) ? G4 : -1;
        if (product < 0) throw new IllegalArgumentException("robot usb g3|g4");
        robot.generation = product == G3 ? 3 : 4;
        Context context = RuntimeEnvironment.getApplication();
        UsbManager usb = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // a new address on the bus each time; the serial number is the base's own
        UsbDevice device = base(++plugged, product, String.format("%012d", System.identityHashCode(robot)));
        synchronized (ports) {
            ports.put(device.getDeviceName(), new Port(robot, device, usb));
        }
        shadowOf(usb).addOrUpdateUsbDevice(device, true);
        Intent attached = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).setPackage(context.getPackageName())
                .putExtra(UsbManager.EXTRA_DEVICE, device);
        for (ResolveInfo found : context.getPackageManager().queryIntentActivities(attached, PackageManager.GET_META_DATA)) {
            if (!takes(context, found, device)) continue;
            attached.setClassName(context, found.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(attached);
            return attached;
        }
        return null;
    }

    /**
     * For tests: plugs the base in and runs the activity Android starts for it on top of the app's {@code screen}
     * (paused meanwhile, then resumed, as on a phone; null if none), through to its finish.
     */
    @SuppressWarnings("unchecked")
    public static void attach(RobotStandIn robot, String generation, ActivityController<? extends Activity> screen) {
        Intent attached = plugIn(robot, generation);
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (screen != null) screen.pause();
        try {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    (Class<? extends Activity>) Class.forName(attached.getComponent().getClassName()), attached).setup();
            if (controller.get().isFinishing()) controller.pause().stop().destroy();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (screen != null) screen.resume();
    }

    /** The activity's USB_DEVICE_ATTACHED device filter (res/xml) has a usb-device entry the base matches. */
    private static boolean takes(Context context, ResolveInfo found, UsbDevice device) {
        int filter = found.activityInfo.metaData == null ? 0 : found.activityInfo.metaData.getInt(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        if (filter == 0) return false;
        try (XmlResourceParser xml = context.getResources().getXml(filter)) {
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event != XmlPullParser.START_TAG || !xml.getName().equals("usb-device")) continue;
                int vendor = xml.getAttributeIntValue(null, "vendor-id", -1), product = xml.getAttributeIntValue(null, "product-id", -1);
                if ((vendor < 0 || vendor == device.getVendorId()) && (product < 0 || product == device.getProductId())) return true;
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return false;
    }

    /** A CDC serial device: a control interface (interrupt IN) and a data interface (bulk OUT 0x02, bulk IN 0x82). */
    private static UsbDevice base(int address, int product, String serial) {
        UsbInterface control = new UsbInterface(0, 0, null, 2, 2, 1);
        control.setEndpoints(new UsbEndpoint[]{new UsbEndpoint(0x81, 3, 16, 16)});
        UsbInterface data = new UsbInterface(1, 0, null, 0x0A, 0, 0);
        data.setEndpoints(new UsbEndpoint[]{new UsbEndpoint(0x02, 2, 64, 0), new UsbEndpoint(0x82, 2, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0x80, 250);
        configuration.setInterfaces(new UsbInterface[]{control, data});
        return new UsbDevice.Builder(String.format("/dev/bus/usb/001/%03d", address), VENDOR, product, 2, 0, 0,
                "Melvofen Inc", "Robot base", "1.00", new UsbConfiguration[]{configuration}, serial,
                false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return serial;
                    }
                });
    }

    static Port port(UsbDevice device) {
        synchronized (ports) {
            return ports.get(device.getDeviceName());
        }
    }

    /** The base's serial port at the end of the cable; gone (unplugged) once the robot it carries is off. */
    static final class Port {
        private final RobotStandIn robot;
        private final UsbDevice device;
        private final UsbManager usb;
        private final Bytes toDevice = new Bytes(), toPhone = new Bytes();
        private boolean opened, gone;

        Port(RobotStandIn robot, UsbDevice device, UsbManager usb) {
            this.robot = robot;
            this.device = device;
            this.usb = usb;
        }

        /** DTR set: the port is open and the robot starts talking. */
        synchronized void lineState(int value) {
            if ((value & 1) == 0 || opened || gone) return;
            opened = true;
            robot.connect(new InputStream() {
                @Override
                public int read() throws IOException {
                    byte[] one = new byte[1];
                    return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
                }

                @Override
                public int read(byte[] b, int off, int len) throws IOException {
                    try {
                        return toDevice.read(b, off, len, 0);
                    } catch (InterruptedException e) {
                        throw new InterruptedIOException();
                    }
                }
            }, new OutputStream() {
                @Override
                public void write(int b) throws IOException {
                    write(new byte[]{(byte) b}, 0, 1);
                }

                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    if (toPhone.write(b, off, len) < 0) throw new IOException("unplugged");
                }
            });
        }

        int toDevice(byte[] buffer, int offset, int length) {
            return present() ? toDevice.write(buffer, offset, length) : -1;
        }

        int toPhone(byte[] buffer, int offset, int length, int timeout) {
            if (!present()) return -1;
            try {
                return toPhone.read(buffer, offset, length, timeout);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return -1;
            }
        }

        /** A robot switched off leaves the bus: its transfers fail and the phone no longer lists it. */
        private synchronized boolean present() {
            if (opened && !robot.linked && !gone) {
                gone = true;
                toDevice.close();
                toPhone.close();
                shadowOf(usb).removeUsbDevice(device);
            }
            return !gone;
        }
    }

    /** Bytes on their way along the cable in one direction. */
    private static final class Bytes {
        private final ByteArrayOutputStream queued = new ByteArrayOutputStream();
        private boolean closed;

        synchronized int write(byte[] b, int off, int len) {
            if (closed) return -1;
            queued.write(b, off, len);
            notifyAll();
            return len;
        }

        /** At most {@code len} of the bytes that came, waiting up to {@code timeoutMs} for some (0: until some come); -1 if none came. */
        synchronized int read(byte[] b, int off, int len, long timeoutMs) throws InterruptedException {
            long end = timeoutMs > 0 ? System.currentTimeMillis() + timeoutMs : Long.MAX_VALUE;
            while (queued.size() == 0 && !closed) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) return -1;
                wait(left);
            }
            if (queued.size() == 0) return -1;
            byte[] all = queued.toByteArray();
            int n = Math.min(len, all.length);
            System.arraycopy(all, 0, b, off, n);
            queued.reset();
            queued.write(all, n, all.length - n);
            return n;
        }

        synchronized void close() {
            closed = true;
            notifyAll();
        }
    }
}

package app.firmware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.robot.RobotOverBluetooth.await;

import android.os.Looper;
import android.os.SystemClock;

import com.melvofen.android.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/** The rules the firmware jobs rest on: when the catalog is asked, and how versions compare. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FirmwareRulesTest {

    /**
     * The main screen asks for the catalog when it starts, again after a failed check (no catalog host is
     * reachable here), but after a check that succeeded only once a day has passed.
     */
    @Test
    public void catalogIsAskedAgainAfterAFailureButOnlyDailyAfterASuccess() {
        AtomicInteger asked = new AtomicInteger();
        Handler counter = new Handler() {
            @Override public void publish(LogRecord r) {
                if (r.getMessage() != null && r.getMessage().startsWith("--> GET") && r.getMessage().contains("update.json")) asked.incrementAndGet();
            }
            @Override public void flush() { }
            @Override public void close() { }
        };
        Logger okhttp = Logger.getLogger("okhttp3.OkHttpClient");
        okhttp.addHandler(counter);
        try {
            ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
            assertTrue(await(() -> asked.get() == 1 && !FirmwareKeeper.UpdateChecker.checkInProgress));
            screen.pause().stop().start().resume();
            assertTrue("a failed check leaves the next one due",
                    await(() -> asked.get() == 2 && !FirmwareKeeper.UpdateChecker.checkInProgress));

            // a check that found nothing newer to fetch succeeded
            new FirmwareKeeper.UpdateChecker.DownloadLatestFirmwareTask(new FirmwareCatalog(),
                    RuntimeEnvironment.getApplication(), new PostponeCheckCallback()).execute();
            assertTrue(await(() -> FirmwareKeeper.UpdateChecker.nextCheckTime > SystemClock.elapsedRealtime()));
            screen.pause().stop().start().resume();
            settle();
            assertEquals(2, asked.get());
            assertFalse(FirmwareKeeper.UpdateChecker.checkInProgress);

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(23));
            screen.pause().stop().start().resume();
            settle();
            assertEquals("not yet a day", 2, asked.get());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
            screen.pause().stop().start().resume();
            assertTrue("a day later", await(() -> asked.get() == 3));
        } finally {
            okhttp.removeHandler(counter);
        }
    }

    /** Runs the main looper for two seconds while the app's network threads answer. */
    private static void settle() {
        long end = System.currentTimeMillis() + 2000;
        await(() -> System.currentTimeMillis() > end);
    }

    /**
     * Versions are little-endian bytes compared from the most significant one as unsigned values, over as many
     * bytes as the type has; the catalog's versionRaw unpacks to the same bytes, and a missing version is oldest.
     */
    @Test
    public void versionsCompareFromTheTopByteUnsignedOverTheTypesLength() {
        FirmwareType base = FirmwareType.BASE, marker = FirmwareType.MARKER;
        // 5.2.205 against 5.2.96: the low byte above 127 still counts as larger
        assertEquals(1, FirmwareKeeper.compareVersions(new byte[]{(byte) 205, 2, 5, 0, 0, 0}, new byte[]{96, 2, 5, 0, 0, 0}, base));
        // a higher major outweighs lower minor bytes
        assertEquals(-1, FirmwareKeeper.compareVersions(new byte[]{(byte) 205, 2, 5, 0, 0, 0}, new byte[]{2, 4, 5, 0, 0, 0}, base));
        assertEquals(0, FirmwareKeeper.compareVersions(new byte[]{13, 8, 99}, new byte[]{13, 8, 1}, marker));
        assertEquals(-1, FirmwareKeeper.compareVersions(null, new byte[]{13, 8}, marker));
        assertEquals(1, FirmwareKeeper.compareVersions(new byte[]{13, 8}, null, marker));

        FirmwareCatalog catalog = new FirmwareCatalog();
        catalog.baseFirmware2 = new FirmwareCloudInfo(0x0C0208, "12.02.08", "http://127.0.0.1/fw/base/x.bin", "notes");
        catalog.dectFirmware2 = new FirmwareCloudInfo(0x080D, "8.13", "http://127.0.0.1/fw/marker/x.bin", "notes");
        assertArrayEquals(new byte[]{8, 2, 12, 0, 0, 0}, catalog.firmwareBytes(base, 2));
        assertArrayEquals(new byte[]{13, 8}, catalog.firmwareBytes(marker, 2));
        assertNull(catalog.firmwareBytes(base, 1));
        // the app's own gen4 base is 12.2.7: the catalog's is newer, a base on 12.2.7 is not outdated, one on 12.1.9 is
        assertEquals(1, FirmwareKeeper.compareVersions(catalog.firmwareBytes(base, 2), FirmwareKeeper.instance.getStoredVersion(base, 2), base));
        assertFalse(FirmwareKeeper.isStoredVersionNewer(new byte[]{7, 2, 12, 0, 0, 0}, base, 2));
        assertTrue(FirmwareKeeper.isStoredVersionNewer(new byte[]{9, 1, 12, 0, 0, 0}, base, 2));
    }
}

/*
 * Checks the catalog download end to end. A temporary folder is built from the shipped assets with
 * the gen4 base image replaced by a newer one, a local cloud server serves it, and the main
 * screen's start-up check is pointed there through a system property. Once the check ends, the
 * newer image must be in the app's files and its version in preferences and FirmwareKeeper. No
 * temp file may be left, older types stay unfetched, and the next check lies about a day away.
 */
package app.firmware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static standin.robot.RobotOverBluetooth.await;

import android.content.Context;
import android.os.SystemClock;
import android.util.Base64;

import androidx.preference.PreferenceManager;

import com.melvofen.android.R;
import com.melvofen.android.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import standin.cloud.CloudServer;

/**
 * The firmware catalog check: the main screen asks the cloud stand-in for update.json (its catalog URL set through
 * MainActivity.FIRMWARE_URL_PROPERTY), and a newer gen4 base image is downloaded into the app's files and its
 * version stored.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FirmwareCatalogTest {

    /** A catalog folder for the cloud stand-in: the shipped images, the gen4 base one release newer (12.2.8). */
    public static File catalogWithNewerBase() throws IOException {
        File dir = Files.createTempDirectory("fw").toFile();
        for (String kind : new String[]{"base", "marker", "dect", "bootloader", "link"}) {
            new File(dir, kind).mkdirs();
            // The path is relative to the working directory, so the test must run from the module
            // folder; for a missing folder listFiles returns null and the loop throws.
            for (File f : new File("src/main/assets/fw", kind).listFiles()) {
                // Every gen4 base file is left out, so the only base image of that generation in
                // the catalog is the 12.02.08 one written below.
                if (!f.getName().startsWith("gen4_base")) Files.copy(f.toPath(), new File(dir, kind + "/" + f.getName()).toPath());
            }
        }
        byte[] image = Files.readAllBytes(new File("src/main/assets/fw/base/gen4_base_fw_12.02.07.bin").toPath());
        // This is the only change from the shipped 12.02.07 image; the test later expects the app
        // to read it as version 12.2.8.
        image[0x204] = 8;
        Files.write(new File(dir, "base/gen4_base_fw_12.02.08.bin").toPath(), image);
        return dir;
    }

    @Test
    public void newerBaseImageIsDownloadedAndItsVersionStored() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File dir = catalogWithNewerBase();
        byte[] image = Files.readAllBytes(new File(dir, "base/gen4_base_fw_12.02.08.bin").toPath());
        CloudServer server = CloudServer.start(app.getString(R.string.client_id), app.getString(R.string.client_secret_key), dir);
        System.setProperty(MainActivity.FIRMWARE_URL_PROPERTY, server.firmwareBaseUrl());
        try {
            Robolectric.buildActivity(MainActivity.class).setup();

            assertTrue("check finished", await(() -> !FirmwareKeeper.UpdateChecker.checkInProgress));
            File downloaded = new File(app.getFilesDir(), "firmware/gen4_basefw.bin");
            assertArrayEquals(image, Files.readAllBytes(downloaded.toPath()));
            assertFalse("temp file gone", new File(app.getFilesDir(), FirmwareKeeper.fwTempName).exists());
            // Stored low byte first and padded to the base type's six bytes: 12.2.8 becomes {8, 2,
            // 12, 0, 0, 0}.
            byte[] version = {8, 2, 12, 0, 0, 0};
            assertEquals(Base64.encodeToString(version, Base64.NO_WRAP),
                    PreferenceManager.getDefaultSharedPreferences(app).getString("gen4_melvofen_fw_version_base64", null));
            assertArrayEquals(version, FirmwareKeeper.instance.getStoredVersion(FirmwareType.BASE, 2));
            assertArrayEquals(image, FirmwareKeeper.readEmbeddedFirmware(app, FirmwareType.BASE, 2));
            // images no newer than the app's own stay where they are
            assertFalse(new File(app.getFilesDir(), "firmware/gen4_markerfw.bin").exists());
            // 23 hours, 82,800,000 ms, is the lower bound: the next check must be set close to a
            // day after this one.
            assertTrue("next check a day later",
                    FirmwareKeeper.UpdateChecker.nextCheckTime > SystemClock.elapsedRealtime() + 23 * 3600_000L);
        } finally {
            // Runs even when an assertion fails, so later tests inherit neither the catalog URL
            // nor a running server.
            System.clearProperty(MainActivity.FIRMWARE_URL_PROPERTY);
            server.stop();
        }
    }
}

/*
 * Chooses the firmware image and version offered for each device generation and firmware kind, and
 * refreshes downloaded images from a remote catalog. firmwareTable has one row per generation and
 * one column per FirmwareType ordinal; each FirmwareEntry pairs a bundled asset and its version
 * with a version and notes cached from shared preferences. Lookups prefer a debug test file, then
 * the downloaded file when its cached version is at least the embedded one, then the bundled
 * asset. DownloadLatestFirmwareTask saves newer images through a temp file into each entry's
 * download file and stores the new version in preferences, which loadFromPrefs copies back into
 * the entry.
 */
package app.firmware;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melvofen.android.R;
import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.utils.DebugFileUtils;
import com.melvofen.android.utils.Logger;
import com.melvofen.android.utils.MediaUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;

import androidx.preference.PreferenceManager;

/**
 * Building the static table constructs every FirmwareEntry, each reading default shared
 * preferences through MelvofenCapture.getInstance(), and calls both debug helpers, so the first
 * use of this class performs that preference I/O on the calling thread.
 */
@SuppressWarnings("SpellCheckingInspection")
final public class FirmwareKeeper
{
    /**
     * Shared instance.
     */
    static final public FirmwareKeeper instance = new FirmwareKeeper();

    /**
     * Relative path of the temp file for downloaded firmware.
     */
    static final public String fwTempName = "firmware" + File.separator + "fw_temp";

    /**
     * Link device fw version.
     */
    static final public byte[] linkFwVersion = new byte[] {16, 1, 1};
    /**
     * linkFwVersion and these two arrays are declared before firmwareTable so they are already set
     * when the table's entries are built. The gen 3 and gen 4 link rows share these arrays and
     * also the same preference key and download file name, so both rows read and write the same
     * stored version and file.
     */
    static final public byte[] linkDectFwVersion = new byte[] {2, 9, 0};
    static final public byte[] markerDectFwVersion = new byte[] {2, 9, 0};

    /**
     * Entries for firmware versions.
     */
    static final public FirmwareEntry[][] firmwareTable = new FirmwareEntry[][] {
            // old gen
            {
                    // MELVOFEN_BASE fw
                    new FirmwareEntry("melvofen_fw_version_base64", "fw/base/base_fw_5.2.205.bin",
                                      "firmware" + File.separator + "basefw.bin",
                                      new byte[] {(byte)205, 2, 5, 0, 0, 0}),
                    // MARKER fw
                    new FirmwareEntry("marker_fw_version_base64", "fw/marker/marker_fw_6.8.bin",
                                      "firmware" + File.separator + "markerfw.bin",
                                      new byte[] {8, 6}),
                    // BASE_BOOTLOADER fw 0.0.0
                    new FirmwareEntry("base_bootloader_fw_version_base64",
                                      "fw/bootloader/base_bl_fw_5.1.bin",
                                      "firmware" + File.separator + "basebl.bin",
                                      new byte[] {0, 0, 0}),
                    // dummy fw
                    null,
                    // dummy fw
                    null,
                    // dummy fw
                    null,
                    // dummy fw
                    null,
            },
            // gen 3
            {
                    // Gen3 BASE fw
                    new FirmwareEntry(
                            "gen3_melvofen_fw_version_base64",
                            "fw/base/gen3_base_fw_10.04.08.bin",
                            "firmware" + File.separator + "gen3_basefw.bin",
                            new byte[]{8, 4, 10, 0, 0, 0},
                            R.string.base_gen3_release_notes
                    ),
                    // Gen3 Marker fw
                    new FirmwareEntry(
                            "gen3_marker_fw_version_base64",
                            "fw/marker/gen3_marker_fw_7.56.bin",
                            "firmware" + File.separator + "gen3_markerfw.bin",
                            new byte[] {56, 7},
                            R.string.marker_gen3_release_notes
                    ),
                    // Gen3 Base bootloader fw
                    new FirmwareEntry("gen3_base_bootloader_fw_version_base64",
                                      "fw/bootloader/gen3_base_bl_fw_6.1.19.bin",
                                      "firmware" + File.separator + "gen3_basebl.bin",
                                      new byte[] {(byte)19, 1, 6}),
                    // Gen3 base DECT fw
                    new FirmwareEntry("gen3_dect_fw_version_base64",
                                      "fw/dect/gen3_dect_fw_0.10.2.dfw",
                                      "firmware" + File.separator + "gen3_dect_fw.dfw",
                                      new byte[] {2, 10, 0},
                                      R.string.gen3_dect_release_notes),
                    // LINK fw
                    new FirmwareEntry("link_fw_version_base64", "fw/link/Link_APP_010116.bin",
                                      "firmware" + File.separator + "link_fw.bin",
                                      linkFwVersion),
                    // LINK_DECT fw 0.9.2
                    new FirmwareEntry("link_dect_fw_version_base64", "fw/link/Link_Dect_000902.dfw",
                                      "firmware" + File.separator + "linkdect.dfw",
                                      linkDectFwVersion),
                    // dummy fw
                    null,
            },
            // Gen4
            {
                    // MELVOFEN_BASE fw
                    new FirmwareEntry("gen4_melvofen_fw_version_base64",
                                      "fw/base/gen4_base_fw_12.02.07.bin",
                                      "firmware" + File.separator + "gen4_basefw.bin",
                                      new byte[] {7, 2, 12, 0, 0, 0},
                                      R.string.base_gen4_release_notes,
                                      debugFirmwarePath(),
                                      debugFirmwareVersion()
                    ),

                    // MARKER fw
                    new FirmwareEntry("gen4_marker_fw_version_base64",
                                      "fw/marker/gen4_marker_fw_8.13.bin",
                                      "firmware" + File.separator + "gen4_markerfw.bin",
                                      new byte[] {13, 8},
                                      R.string.marker_gen4_release_notes),
                    // dummy fw: BASE_BOOTLOADER fw 0.0.0
                    null,
                    // Gen4 base DECT fw
                    new FirmwareEntry("gen4_dect_fw_version_base64",
                                      "fw/dect/gen4_dect_fw_0.10.2.dfw",
                                      "firmware" + File.separator + "gen4_dect_fw.dfw",
                                      new byte[] {2, 10, 0},
                                      R.string.gen4_dect_release_notes),
                    // LINK fw
                    new FirmwareEntry("link_fw_version_base64", "fw/link/Link_APP_010116.bin",
                                      "firmware" + File.separator + "link_fw.bin",
                                      linkFwVersion),
                    // LINK_DECT fw 0.9.2
                    new FirmwareEntry("link_dect_fw_version_base64", "fw/link/Link_Dect_000902.dfw",
                                      "firmware" + File.separator + "linkdect.dfw",
                                      linkDectFwVersion),
                    // Marker DECT fw 0.9.2
                    new FirmwareEntry("marker_dect_fw_version_base64", "fw/marker/marker_dect_0.9.2.dfw",
                                      "firmware" + File.separator + "marker_dect.dfw",
                                      markerDectFwVersion),
                    },
    };

    static final public byte[] fwTempVersionA = new byte[] {96, 2, 5, 0, 0, 0};
    static final public byte[] fwTempVersionB = new byte[] {2, 4, 5, 0, 0, 0};
    static final public byte[] fwTempVersionC = new byte[] {12, 2, 10, 0, 0, 0};
    static final public byte[] fwTempVersionD = new byte[] {11, 8};

    /**
     * Path of the first debug firmware file, only for debug builds.
     */
    static private String debugFirmwarePath()
    {
        Context context = MelvofenCapture.getInstance().getBaseContext();
        // The path is returned only when both the build check and a non-empty debug listing pass;
        // otherwise null, which becomes externalFilePath and makes readEmbeddedFirmware use
        // downloaded or bundled firmware.
        if ("prod".equals("debug") && !DebugFileUtils.listDebugFiles(context).isEmpty()) {
            return DebugFileUtils.listDebugFiles(context).get(0).getAbsolutePath();
        }
        return null;
    }

    /**
     * Version of the first debug firmware file, parsed from the last six digits of its name,
     * only for debug builds.
     */
    static private byte[] debugFirmwareVersion()
    {
        Context context = MelvofenCapture.getInstance().getBaseContext();
        // Uses the same condition as debugFirmwarePath, so the gen 4 base entry gets a test path
        // and a test version together or neither.
        if (!"prod".equals("debug") || DebugFileUtils.listDebugFiles(context).isEmpty()) {
            return null;
        }
        File file = DebugFileUtils.listDebugFiles(context).get(0);

        // file name without extension
        String name = file.getName();
        // Only the text after the last dot is dropped, so "fw.v2.120207.bin" becomes
        // "fw.v2.120207", whose digits are "2120207".
        int dotIndex = name.lastIndexOf(".");
        if (dotIndex != -1) {
            name = name.substring(0, dotIndex);
        }

        // only digits of the name
        StringBuilder digits = new StringBuilder();
        for (int index = 0; index < name.length(); index++) {
            char c = name.charAt(index);
            if (Character.isDigit(c)) {
                digits.append(c);
            }
        }
        String digitString = digits.toString();
        int length = digitString.length();
        // Keeps at most the last six digits; "2120207" gives "120207", and a name with fewer
        // digits keeps all of them.
        String version = digitString.substring(length - (6 > length ? length : 6));

        // The two-digit groups are stored lowest first to match the table layout, so "120207"
        // becomes {7, 2, 12, 0, 0, 0}. At least six digits are required; with fewer, substring(4,
        // 6) throws StringIndexOutOfBoundsException.
        return new byte[]{Byte.parseByte(version.substring(4, 6)),
                          Byte.parseByte(version.substring(2, 4)),
                          Byte.parseByte(version.substring(0, 2)),
                          (byte)0, (byte)0, (byte)0};
    }

    /**
     * Compares provided firmware versions.
     *
     * @param versionA        first version
     * @param versionB        second version
     * @param firmwareType    firmware type, defines the number of compared version bytes
     * @return 1, -1, 0 for a > b, a < b and a == b respectively
     */
    static public int compareVersions(byte[] versionA, byte[] versionB,
            FirmwareType firmwareType)
    {
        // A null version counts as older than any non-null one and two nulls are equal, so a
        // missing cachedVersion loses to the embedded version in isDownloadedFwPreferred.
        if (versionA == null) {
            if (versionB == null) {
                return 0;
            } else {
                return -1;
            }
        }

        if (versionB == null) {
            return 1;
        }

        // choose the representation size
        for (int value = firmwareType.versionLength - 1; value >= 0; --value) {
            // Bytes are compared from index versionLength - 1 down to 0, so the last byte is the
            // most significant, matching the table's lowest-first layout. Masking with 0xff
            // compares them unsigned: (byte)205 is -51 as a byte but 205 here. Example with three
            // bytes: {8, 4, 10} against {7, 2, 12} stops at index 2 with 10 < 12 and returns -1.
            // Both arrays need at least versionLength bytes.
            if ((versionA[value] & 0xff) > (versionB[value] & 0xff)) {
                return 1;
            }
            if ((versionA[value] & 0xff) < (versionB[value] & 0xff)) {
                return -1;
            }
        }
        // Equal over every compared byte; bytes past versionLength are never looked at.
        return 0;
    }

    /**
     * Returns bytes of embedded firmware of provided kind.
     *
     * @return firmware bytes from the external, downloaded or embedded source.
     */
    static public byte[] readEmbeddedFirmware(Context context, FirmwareType updatedFwType,
            int melvofenGeneration) throws IOException
    {
        // Rejects generations outside the table before indexing, so a bad value surfaces as
        // IllegalArgumentException instead of an array index error.
        instance.checkGeneration(melvofenGeneration);

        // Row is the generation, column the FirmwareType ordinal; a null cell means no firmware of
        // that kind exists for that generation and is reported as IOException.
        FirmwareEntry eFirmware = firmwareTable[melvofenGeneration][updatedFwType.ordinal()];
        if (eFirmware == null) {
            throw new IOException("There is no embedded fw of this kind: fwtype = "
                    + updatedFwType + ", melvofenGeneration = " + melvofenGeneration);
        }
        // See if there is better firmware in the downloaded
        final File downloadedFwFile = instance
                .getDownloadFile(context, updatedFwType, melvofenGeneration);
        // Assigned exactly once in each branch below and closed after the copy.
        final InputStream in;
        // A debug test file takes precedence; otherwise the downloaded file is read only when its
        // cached version is at least the embedded one and the file exists and is readable, and the
        // bundled asset is the fallback.
        if (eFirmware.externalFilePath != null) {
            in = new FileInputStream(new File(eFirmware.externalFilePath));
        } else {
            in = instance.isDownloadedFwPreferred(updatedFwType, melvofenGeneration)
                    && downloadedFwFile.exists() && downloadedFwFile.canRead() ?
                    new BufferedInputStream(new FileInputStream(downloadedFwFile)) :
                    context.getResources().getAssets().open(eFirmware.embeddedFilePath);
        }
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Copies one byte per read call into memory, so the whole image ends up in the returned
        // array.
        for (int b = in.read(); b != -1; b = in.read()) {
            baos.write(b);
        }
        in.close();

        return baos.toByteArray();
    }

    /**
     * @param version         version in bytes
     * @param firmwareType    firmwareType
     * @return true if stored version is newer, otherwise false
     */
    static public boolean isStoredVersionNewer(
            byte[] version,
            FirmwareType firmwareType,
            int generation
    )
    {
        // Example: stored {7, 2, 12, 0, 0, 0} against a reported {5, 2, 12, 0, 0, 0} gives 1, so
        // true; equal versions give false. A null version argument counts as older, so any
        // non-null stored version wins, while an empty table cell gives a null stored version and
        // false.
        instance.checkGeneration(generation);
        return compareVersions(instance.getStoredVersion(firmwareType, generation), version,
                firmwareType) > 0;
    }

    /**
     * @param firmwareType    firmwareType
     * @param melvofenGeneration melvofenGeneration
     * @return stored version by provided firmwareType and melvofenGeneration
     */
    @SuppressWarnings("WeakerAccess")
    public byte[] getStoredVersion(FirmwareType firmwareType, int melvofenGeneration)
    {
        checkGeneration(melvofenGeneration);
        FirmwareEntry fwEntry = firmwareTable[melvofenGeneration][firmwareType.ordinal()];

        // Priority is the debug test version, then the cached downloaded version when it is at
        // least the embedded one, then the embedded version. Because a null cachedVersion compares
        // as older, it is never returned; the result is null only for an empty table cell.
        return fwEntry == null ? null :
               (fwEntry.testFirmwareVersion != null) ? fwEntry.testFirmwareVersion
               : isDownloadedFwPreferred(firmwareType, melvofenGeneration) ? fwEntry.cachedVersion
                                                                        : fwEntry.embeddedVersion;
    }

    /**
     * @return Downloaded file by provided gen and its firmwareType
     */
    @SuppressWarnings("WeakerAccess")
    public File getDownloadFile(Context context, FirmwareType fwType, int melvofenGeneration)
    {
        checkGeneration(melvofenGeneration);
        // Resolves to filesDir plus downloadedFileName, e.g. filesDir/firmware/gen3_basefw.bin for
        // the gen 3 base entry, or filesDir/fake_file when the cell or its name is null, so
        // callers always get a File. The firmware subdirectory is not created here; the download
        // task creates it as the temp file's parent before renaming into it.
        File fwFile = new File(context.getFilesDir().getPath(),
                firmwareTable[melvofenGeneration][fwType.ordinal()] != null ?
                firmwareTable[melvofenGeneration][fwType.ordinal()].downloadedFileName != null
                        ? firmwareTable[melvofenGeneration][fwType.ordinal()].downloadedFileName
                        : "fake_file" : "fake_file");
        return fwFile;
    }

    /**
     * Get release notes: test firmware text, cached notes of downloaded firmware
     * or notes of embedded firmware
     */
    public String getFwNotes(FirmwareType firmwareType, int melvofenGeneration)
    {
        // Unlike the lookups above, this does not call checkGeneration, so an out-of-range
        // generation throws ArrayIndexOutOfBoundsException.
        FirmwareEntry fwEntry = firmwareTable[melvofenGeneration][firmwareType.ordinal()];
        if (fwEntry == null) {
            return null;
        }
        // Follows the same priority as getStoredVersion: fixed text for test firmware, cachedNotes
        // when the download is preferred (null if the catalog had no changelog), else the bundled
        // release-notes string, or null for entries built without one.
        return fwEntry.testFirmwareVersion != null
                ? "This is test firmware"
                : isDownloadedFwPreferred(firmwareType, melvofenGeneration)
                        ? fwEntry.cachedNotes
                        : fwEntry.releaseNotesRes != null
                                ? MelvofenCapture.getInstance().getString(fwEntry.releaseNotesRes)
                                : null;
    }

    /**
     * @param fwType          fwType
     * @param melvofenGeneration melvofenGeneration
     * @return true if downloaded firmware version is newer or equal to embedded
     */
    public boolean isDownloadedFwPreferred(FirmwareType fwType, int melvofenGeneration)
    {
        // Equal versions count as preferred, so a downloaded image with the same version as the
        // bundled one is used. A null cachedVersion compares as older and gives false; an empty
        // cell also gives false. checkGeneration is not called here either.
        FirmwareEntry fwEntry = firmwareTable[melvofenGeneration][fwType.ordinal()];
        return fwEntry != null && compareVersions(fwEntry.cachedVersion, fwEntry.embeddedVersion,
                fwType) >= 0;
    }

    /**
     * Check for provided melvofenGeneration
     */
    public void checkGeneration(int melvofenGeneration)
    {
        // Valid generations are 0 to firmwareTable.length - 1, which is 0, 1 and 2 for the three
        // rows shown.
        if (melvofenGeneration < 0 || melvofenGeneration >= firmwareTable.length) {
            throw new IllegalArgumentException(
                    "provided melvofenGeneration " + melvofenGeneration +
                            " is out of supported range.");
        }
    }

    /**
     * This entry has all info needed to work with all fw combining 2 sources:
     * preferences and local sources
     */
    final static public class FirmwareEntry
    {
        /**
         * Key of the Base64 version in default shared preferences; the notes use the same key with
         * a "_notes" suffix.
         */
        @NonNull
        final public String versionPrefKey;
        @NonNull
        final public String embeddedFilePath;
        //Nullable
        final public String downloadedFileName;
        @NonNull
        final public byte[] embeddedVersion;
        /**
         * String resource of the bundled release notes; null for entries built without one.
         */
        @Nullable
        final public Integer releaseNotesRes;
        // cached data from preferences
        public byte[] cachedVersion;
        /**
         * cachedVersion and cachedNotes are mutable and change only through loadFromPrefs; the
         * notes are read only when a cached version exists.
         */
        public String cachedNotes;
        // this is for usage for testFirmwareVersion
        final public byte[] testFirmwareVersion;
        /**
         * Path of a debug test image; when non-null, readEmbeddedFirmware reads it in place of any
         * other source, while getStoredVersion and getFwNotes check testFirmwareVersion instead,
         * so the table sets both from the same condition.
         */
        final public String externalFilePath;

        public FirmwareEntry(
                @NonNull String fwVersionPreferenceKey,
                @NonNull String embeddedFirmwareFilePath,
                String downloadedFileName,
                @NonNull byte[] embeddedVersion
        )
        {
            // Entry without release notes and without test firmware.
            this(fwVersionPreferenceKey, embeddedFirmwareFilePath, downloadedFileName,
                    embeddedVersion, null, null, null);
        }

        public FirmwareEntry(
                @NonNull String fwVersionPreferenceKey,
                @NonNull String embeddedFirmwareFilePath,
                String downloadedFileName,
                @NonNull byte[] embeddedVersion,
                @Nullable Integer releaseNotesRes
        )
        {
            // Entry with release notes but without test firmware.
            this(fwVersionPreferenceKey, embeddedFirmwareFilePath, downloadedFileName,
                    embeddedVersion, releaseNotesRes, null, null);
        }

        public FirmwareEntry(
                @NonNull String fwVersionPreferenceKey,
                @NonNull String embeddedFirmwareFilePath,
                String downloadedFileName,
                @NonNull byte[] embeddedVersion,
                @Nullable Integer releaseNotesRes,
                @Nullable String testFwPath,
                @Nullable byte[] testFwVersion
        )
        {
            versionPrefKey = fwVersionPreferenceKey;
            embeddedFilePath = embeddedFirmwareFilePath;
            this.downloadedFileName = downloadedFileName;
            this.embeddedVersion = embeddedVersion;
            this.releaseNotesRes = releaseNotesRes;
            this.externalFilePath = testFwPath;
            this.testFirmwareVersion = testFwVersion;
            // Runs last so versionPrefKey is assigned before preferences are read.
            loadFromPrefs();
        }

        public void loadFromPrefs()
        {
            // Gets its context from the app instance, so the table can be built without a
            // caller-supplied context.
            Context context = MelvofenCapture.getInstance();
            String cachedVersionString = PreferenceManager
                    .getDefaultSharedPreferences(context).getString(versionPrefKey, null);
            // When the key is absent both cached fields keep their current values rather than
            // being reset, so new entries stay null.
            if (cachedVersionString != null) {
                // Decodes the same Base64 NO_WRAP form the download task writes.
                cachedVersion = Base64.decode(cachedVersionString, Base64.NO_WRAP);
                cachedNotes = PreferenceManager
                        .getDefaultSharedPreferences(context).getString(versionPrefKey + "_notes", null);
            }
        }
    }

    /**
     * Utility for checking update available for firmwares
     */
    static final public class UpdateChecker
    {
        /**
         * Cleared by PostponeCheckCallback when a download run ends and by UpdateInfoCallback on
         * failed requests.
         */
        static public boolean checkInProgress;

        static final public UpdateChecker instance = new UpdateChecker();

        /**
         * Minimal interval between updates to prevent too often checks in case of failure.
         */
        static final public long CHECK_INTERVAL_MS = TimeUnit.DAYS.toMillis(1);

        /**
         * Real timestamp of next scheduled check.
         */
        static public long nextCheckTime = SystemClock.elapsedRealtime();

        /**
         * Callback for obtaining the result of update checking. True indicates successful checking.
         */
        public interface ResultCallback
        {
            /**
             * Called on the main thread from onPostExecute with the run's combined result.
             */
            void onResult(boolean success);
        }

        /**
         * Runs the download loop on an AsyncTask background thread and hands the combined result
         * to the optional callback.
         */
        static final public class DownloadLatestFirmwareTask
                extends AsyncTask<Void, Void, Boolean>
        {
            @NonNull
            final public FirmwareCatalog firmwareSource;

            @NonNull
            final public Context appContext;

            @Nullable
            final public ResultCallback callback;

            public DownloadLatestFirmwareTask(@NonNull FirmwareCatalog firmwareSource,
                    @NonNull Context appContext, @Nullable ResultCallback callback)
            {
                this.firmwareSource = firmwareSource;
                // Keeps the application context, so the running task does not hold on to a
                // shorter-lived context passed in.
                this.appContext = appContext.getApplicationContext();
                this.callback = callback;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean)
            {
                // With no callback the result is dropped.
                if (callback != null) {
                    callback.onResult(aBoolean);
                }
            }

            @Override
            protected Boolean doInBackground(Void... params)
            {
                // Starts true and becomes false if any attempted download or rename fails; kinds
                // with nothing newer or without catalog data do not change it.
                boolean success = true;

                Logger.log(Log.DEBUG, "j", "DownloadLatestFirmwareAsyncTask background");

                // Handling update of firmware if it is in the updateinfo
                for (int melvofenGeneration = 0; melvofenGeneration < 3; melvofenGeneration++) {

                    // The three generations match firmwareTable's rows; every FirmwareType is
                    // tried for each.
                    for (FirmwareType firmwareType : FirmwareType.values()) {
                        // Skips kinds for which the catalog has no version or no URL for this
                        // generation.
                        if (firmwareSource.firmwareBytes(firmwareType, melvofenGeneration) == null ||
                                firmwareSource.firmwareUrl(firmwareType, melvofenGeneration) == null) {
                            continue;
                        }

                        // There is firmware and it is later
                        if (compareVersions(
                                firmwareSource.firmwareBytes(firmwareType, melvofenGeneration),
                                FirmwareKeeper.instance.getStoredVersion(firmwareType, melvofenGeneration),
                                firmwareType) > 0) {
                            // Reached only when the catalog version is strictly newer than what
                            // getStoredVersion offers, e.g. catalog {8, 2, 12, 0, 0, 0} against
                            // stored {7, 2, 12, 0, 0, 0}.
                            Logger.log(Log.DEBUG, "j",
                                    "There is fresh update for fwType = " + firmwareType +
                                            ", generation = " + melvofenGeneration);

                            boolean errors = false;

                            URL url = firmwareSource.firmwareUrl(firmwareType, melvofenGeneration);
                            final File fwFile;

                            // Every kind reuses one temp file, downloaded one after another; a
                            // leftover from an earlier run is deleted first, and the parent
                            // firmware directory is created because both the temp file and the
                            // rename target live in it.
                            fwFile = tempFwFile(FirmwareKeeper.instance, appContext);
                            //noinspection ResultOfMethodCallIgnored
                            fwFile.delete();
                            //noinspection ResultOfMethodCallIgnored
                            File p = fwFile.getParentFile();
                            if (p != null) { p.mkdirs(); }
                            boolean success2 = false;
                            try {
                                URLConnection u = url != null ? url.openConnection() : null;
                                // Caching is turned off so the image comes from the server and not
                                // from an HTTP cache.
                                if (u != null) { u.setUseCaches(false); }
                                // try-with-resources closes both streams before the rename below,
                                // so the file is complete when it is moved.
                                try (FileOutputStream out = new FileOutputStream(fwFile);
                                     InputStream in = u != null ? u.getInputStream() : null) {
                                    MediaUtils.INSTANCE.copyStream(in, out);
                                }
                                Logger.log(Log.DEBUG, "j",
                                        "Firmware downloaded successfully for url = " + url);
                                // Set only after the copy finishes without an IOException.
                                success2 = true;
                            } catch (IOException e) {
                                IoErrorLogger.logException(e,
                                        new StringBuilder("doDownloadFirmware(): "), ": ",
                                        Log.ERROR, "j");
                            }
                            boolean copyResult;
                            copyResult = success2;
                            if (copyResult) {
                                // Moves the finished temp file onto the entry's download file; a
                                // false result from renameTo counts as a failure just like a
                                // failed download.
                                copyResult = tempFwFile(FirmwareKeeper.instance, appContext).renameTo(
                                        FirmwareKeeper.instance.getDownloadFile(appContext, firmwareType,
                                                melvofenGeneration));
                            }
                            errors |= !copyResult;

                            // saving to preferences if downloaded
                            if (copyResult) {
                                FirmwareEntry firmwareEntry = firmwareTable[melvofenGeneration][firmwareType
                                                                                                    .ordinal()];

                                // The version and changelog are written only after a successful
                                // rename, so preferences never name a download that failed; the
                                // notes key gets null when the catalog has no info for this kind.
                                if (firmwareEntry != null && firmwareSource.firmwareBytes(firmwareType, melvofenGeneration) != null) {
                                    FirmwareCloudInfo cloudInfo =
                                            firmwareSource.findFirmware(firmwareType, melvofenGeneration);
                                    PreferenceManager
                                            .getDefaultSharedPreferences(appContext)
                                            .edit()
                                            .putString(firmwareEntry.versionPrefKey, Base64
                                                               .encodeToString(firmwareSource.firmwareBytes(firmwareType, melvofenGeneration),
                                                                       Base64.NO_WRAP)
                                            )
                                            .putString(firmwareEntry.versionPrefKey + "_notes",
                                                    cloudInfo != null ? cloudInfo.changelog : null).apply();

                                    // apply() updates the in-memory preferences at once, so this
                                    // reload sees the new version and getStoredVersion,
                                    // readEmbeddedFirmware and later checks use it immediately.
                                    firmwareEntry.loadFromPrefs();
                                }
                            }

                            // Removes the temp file in every case; after a successful rename it no
                            // longer exists and delete just returns false.
                            tempFwFile(FirmwareKeeper.instance, appContext).delete();

                            success &= !errors;
                        }
                    }
                }
                // True when every attempted download and rename succeeded, including when nothing
                // needed downloading.
                return success;
            }
        }
    }

    /**
     * Returns temp file for downloaded data
     */
    static public File tempFwFile(FirmwareKeeper instance, Context context)
    {
        // Resolves to filesDir/firmware/fw_temp, the same directory as the download files, so
        // renameTo moves the file within one directory.
        return new File(context.getFilesDir().getPath(), fwTempName);
    }
}

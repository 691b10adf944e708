/*
 * Finds the app's movie folder on each external storage, keeps only those where a file can really
 * be created, and picks one for recording. getSelectedStorage uses the storage saved as JSON in
 * the default preferences if it is still writable; otherwise it takes the one with the most free
 * space, and it throws NoStorageException when none is left. supportsLargeBlocks uses that choice
 * to check the file system's block size.
 */
package com.melvofen.android.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.melvofen.android.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import androidx.preference.PreferenceManager;

public final class StorageUtils {

    public static final List<StorageVolume> getWritableStorages(Context context) {
        CopyOnWriteArrayList<StorageVolume> storages = new CopyOnWriteArrayList<StorageVolume>();

        // There is one entry per storage volume; volumes that are unavailable come back as null
        // and are skipped below.
        File[] dirs = ContextCompat.getExternalFilesDirs(context, Environment.DIRECTORY_MOVIES);
        int storageIndex = 0;

        for (File f : dirs) {
            Logger.log(Log.DEBUG, "StorageUtils", "getStorageList" + f);
            if (f != null) {
                String path = f.getAbsolutePath();
                // The index counts only non-null folders. Example: folders a, null, b get indexes
                // 0 and 1.
                storages.add(new StorageVolume(path, false, false, storageIndex++));
            }
        }

        // Storages where a test file can't be created are dropped
        ArrayList<StorageVolume> notWritable = new ArrayList<StorageVolume>();
        for (StorageVolume storage : storages) {
            File testFile = new File(storage.getPath() + File.separator + "test.tst");
            try {
                // A created test file shows the folder is writable, and the file is deleted
                // straight away. createNewFile returning false means the file already existed, and
                // that case counts as not writable here.
                if (testFile.createNewFile()) {
                    testFile.delete();
                    continue;
                }
                notWritable.add(storage);
            } catch (IOException e) {
                // If the file exists despite the exception, it is deleted and the storage is still
                // kept.
                if (testFile.exists()) {
                    testFile.delete();
                    continue;
                }
                notWritable.add(storage);
            }
        }

        // Storages that failed the write test are removed only after the scan has finished.
        for (StorageVolume storage : notWritable) {
            storages.remove(storage);
        }

        return storages;
    }

    public static final StorageVolume getSelectedStorage(Context context) {
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            String savedStorageJson = preferences.getString(context.getString(R.string.storage_selection_pref_key), null);
            Logger.log(Log.DEBUG, "StorageUtils", "selected storage " + savedStorageJson);
            StorageVolume savedStorage = null;
            List<StorageVolume> validStorages = getWritableStorages(context);
            if (savedStorageJson != null) {
                StorageVolume selectedStorage = new Gson().fromJson(savedStorageJson, StorageVolume.class);
                // The saved choice is used only if it equals one of the writable storages, so
                // StorageVolume equality decides whether the stored JSON still matches.
                if (validStorages.contains(selectedStorage)) {
                    savedStorage = selectedStorage;
                }
            }

            if (savedStorage == null) {
                savedStorage = pickLargestStorage(validStorages);
            }

            if (savedStorage != null) {
                return savedStorage;
            } else {
                throw new StorageUtils.NoStorageException();
            }
        } catch (Throwable thrown) {
            // Rethrows NoStorageException, or any other failure, unchanged, even though the method
            // declares no checked exceptions.
            throw sneakyThrow(thrown);
        }
    }

    public static final StorageUtils INSTANCE = null;

    static {
        Pattern.compile("^.+\\.((mov)|(wmv)|(m4v)|(3gp)|(mp4)|(avi))$");
    }

    public static final class NoStorageException extends IOException {
    }

    public static StorageVolume pickLargestStorage(List<StorageVolume> storageVolumes) {
        StorageVolume savedStorage = null;
        long availableSpace = 0L;

        for(StorageVolume storage : storageVolumes) {
            StatFs statFs = new StatFs(storage.getPath());
            // Free bytes are available blocks times block size. The long cast stops the product
            // overflowing int; for example, 2,000,000 blocks of 4096 bytes is about 8.2e9.
            long storageSpace = (long)statFs.getAvailableBlocks() * statFs.getBlockSize();
            // The comparison is strict, so a tie keeps the earlier storage and a storage with zero
            // free bytes is never picked.
            if (storageSpace > availableSpace) {
                savedStorage = storage;
                availableSpace = storageSpace;
            }
        }
        // Null for an empty list, or when every storage reports zero free space.
        return savedStorage;
    }

    @TargetApi(18)
    public static final boolean supportsLargeBlocks(Context context) {
        StorageVolume storage = getSelectedStorage(context);
        StatFs statFs = new StatFs(storage.getPath());
        long blockSize = statFs.getBlockSizeLong();
        Logger.log(Log.DEBUG, "StorageUtils", "blockSize = " + blockSize);
        // Example: a block size of 4096 returns true and 1024 returns false. Throws when no
        // storage can be selected.
        return blockSize >= (long)4096;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The generic cast is erased at runtime, so the original throwable propagates as it is
        // while the compiler treats it as unchecked.
        throw (T) thrown;
    }
}

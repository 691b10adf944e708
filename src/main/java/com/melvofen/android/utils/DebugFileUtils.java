/*
 * Lists the .bin files in the fw_debug folder under the app's private files directory.
 */
package com.melvofen.android.utils;

import android.content.Context;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class DebugFileUtils {

    public static List<File> listDebugFiles(Context context) {
        File debugDir = getDebugDir(context);
        if (debugDir.exists()) {
            File[] files = debugDir.listFiles(BinFileFilter.INSTANCE);
            // listFiles returns null on an I/O error; a successful listing is copied into a
            // modifiable, unsorted list, while both fallbacks are the immutable empty list.
            return files != null ? new ArrayList<>(Arrays.asList(files)) : Collections.<File>emptyList();
        } else {
            return Collections.emptyList();
        }
    }

    public static File getDebugDir(Context context) {
        return new File(context.getFilesDir(), "fw_debug");
    }

    private static final class BinFileFilter implements FilenameFilter {
        static final BinFileFilter INSTANCE = new BinFileFilter();

        @Override
        public boolean accept(File dir, String name) {
            // Locale.ROOT makes the match case-insensitive without locale-specific rules, so
            // FW.BIN passes.
            String lowerCaseName = name.toLowerCase(Locale.ROOT);
            return lowerCaseName.endsWith(".bin");
        }
    }
}

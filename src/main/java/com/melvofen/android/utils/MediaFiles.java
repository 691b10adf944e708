/*
 * File helpers for media: deriving a file name from a Uri, building the path for a new video
 * recording on the selected storage, and copying a Uri's content into a local file. getFileName
 * prefers the content provider's display name, falls back to the Uri path, then lower-cases and
 * trims the result. createVideoFile only builds a path string and does not create the file itself.
 */
package com.melvofen.android.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.OpenableColumns;

import com.melvofen.android.R;

import reporting.ErrorReporter;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helper class for all things Files-related
 */
public final class MediaFiles {

    /**
     * Shared formatter for the timestamp in new video names; the US locale keeps the digits ASCII.
     */
    public static final DateFormat timestampFormat =
        new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);


    /**
     * Using uri obtain the file name, lower-cased and trimmed
     *
     * @param activity Requester
     * @param uri      URI to search name
     * @return lower-cased file name, or null if none could be found
     */
    public static String getFileName(Activity activity, Uri uri) {
        String result = null;
        String scheme = uri.getScheme();

        // Only content Uris have a provider to ask; file and other schemes go straight to the path
        // fallback.
        if (scheme != null && scheme.startsWith("content")) {
            Cursor cursor = activity.getContentResolver()
                .query(uri, null, null, null, null);

            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                } finally {
                    cursor.close();
                }
            }
        }

        if (result == null) {
            // Fallback: the text after the last slash, or the whole path when it has no slash.
            result = uri.getPath();
            Integer cut = result != null ? result.lastIndexOf('/') : null;
            if ((cut != null && cut != -1) && cut != null) {
                result = result.substring(cut + 1);
            }
        }

        if (result != null) {
            // Lower-casing uses the device locale, so the same name can map differently on devices
            // with different locales.
            result = result.toLowerCase(Locale.getDefault());
            result = trimWhitespace(result);
        }

        return result;
    }

    /**
     * Removes leading and trailing characters that are whitespace or space characters.
     */
    private static String trimWhitespace(String text) {
        int start = 0;
        int end = text.length() - 1;

        // Also strips space characters such as the no-break space, which String.trim leaves. An
        // all-whitespace input moves start past end and yields an empty string.
        while (start <= end && isWhitespace(text.charAt(start))) {
            start++;
        }
        while (end >= start && isWhitespace(text.charAt(end))) {
            end--;
        }

        return text.substring(start, end + 1);
    }

    private static boolean isWhitespace(char ch) {
        return Character.isWhitespace(ch) || Character.isSpaceChar(ch);
    }

    public static String createVideoFile(Context context) throws StorageUtils.NoStorageException {
        String fileName = "MOV_" + timestampFormat.format(new Date()) + ".mp4";
        StorageVolume volume = StorageUtils.getSelectedStorage(context);

        // Above API 29 with internal storage, the path is in the public Movies folder under a
        // subfolder named after the app with spaces removed; every other case uses the volume's
        // own path.
        if (Build.VERSION.SDK_INT > 29 && volume.isInternal()) {
            try {
                File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
                String folder = context.getString(R.string.app_name);

                folder = folder.replace(" ", "");

                directory = new File(directory, folder);

                if (!directory.exists()) {
                    directory.mkdirs();
                }

                return directory.getAbsolutePath() + File.separator + fileName;
            } catch (Exception e) {
                // Failures are reported and turned into a null path, so callers must handle null.
                ErrorReporter.report("Video file creation failed with exception: " + e.getMessage(), "error");
                return null;
            }
        } else {
            // Nothing is created on this branch; the path is the volume root joined with the file
            // name.
            File file = new File(volume.getPath());
            StringBuilder result = new StringBuilder();
            result.append(file.getAbsolutePath());
            result.append(File.separator);
            result.append(fileName);

            return result.toString();
        }

    }

    /**
     * Copies contents of uri into “file”
     *
     * @param activity Requester
     * @param file     Destination file object
     * @param uri      Source of data
     * @throws IOException when the source cannot be read or the copy fails; a partly written file is removed
     */
    public static void copyUriToFile(Activity activity, File file, Uri uri) throws IOException {
        OutputStream outputStream = null;
        InputStream inputStream = null;

        try {
            inputStream = activity.getContentResolver().openInputStream(uri);
            // A null stream from the resolver copies nothing and returns normally, leaving the
            // file untouched.
            if (inputStream != null) {
                outputStream = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int length;

                // Copies in 1 KB chunks until read returns -1 (or 0).
                while ((length = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, length);
                }

                outputStream.flush();
                outputStream.close();
                inputStream.close();
            }
        } catch (IOException i) {
            i.printStackTrace();
            // outputStream is only set once the destination was opened, so the file is deleted
            // only if this call created or truncated it.
            if (outputStream != null) file.delete();
            throw i;
        } finally {
            // Runs on every path, so the streams are closed after an exception too; on success
            // they were already closed above.
            closeQuietly(outputStream);
            closeQuietly(inputStream);
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


}

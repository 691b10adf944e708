/*
 * Stateless helpers for media and device work: bitmap encoding and scaling, video frame grabs,
 * stream copying, hex formatting, display rotation, a permission dialog and a text summary of
 * upload parts. Methods that can fail log through Logger and return null rather than throw, except
 * copyStream, which rethrows I/O errors after closing both streams.
 */
package com.melvofen.android.utils

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.util.Log
import android.view.Surface
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import com.melvofen.android.R
import com.melvofen.android.db.greendao.S3MetadataDbEntity
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.TreeSet

object MediaUtils {

    @JvmStatic
    fun describeUploadParts(metadata: S3MetadataDbEntity): String {
        val stringBuilder = StringBuilder()
        // Because the builder starts at length 1, the length check below adds " | " only before
        // the second and later parts, e.g. "[#1: abcdX | #2: efgh]".
        stringBuilder.append("[")
        metadata.s3PartDbEntityList.forEach { part ->
            if (stringBuilder.length > 1) {
                stringBuilder.append(" | ")
            }
            stringBuilder.append("#").append(part.partNumber).append(": ")
            // Only the first four characters of the tag are shown, so a tag shorter than four
            // characters throws.
            part.eTag?.let { etag -> stringBuilder.append(etag.substring(0, 4)) }
            part.uploadingState?.let { state -> stringBuilder.append(state) }
        }
        stringBuilder.append("]")
        return stringBuilder.toString()
    }

    @JvmStatic
    fun getDisplayRotation(context: Context): Int {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay

        val rotation = display.rotation
        val degrees: Int
        // Maps the Surface rotation constant to degrees; any unknown value is treated as 0.
        when (rotation) {
            Surface.ROTATION_180 -> degrees = 180
            Surface.ROTATION_270 -> degrees = 270
            Surface.ROTATION_90 -> degrees = 90
            Surface.ROTATION_0 -> degrees = 0
            else -> {
                degrees = 0
            }
        }
        return degrees
    }

    @JvmStatic
    fun showPermissionsDialog(activity: Activity?, permissions: Collection<String>, onSkipClickListener: DialogInterface.OnClickListener?) {
        if (activity == null) {
            return
        }
        // TreeSet sorts the labels and removes duplicates, so several permissions from one group
        // produce a single label; a permission not found in any group adds nothing.
        var matchedLabelResources: MutableSet<String> = TreeSet()
        permissions.forEach { permission ->
            PermissionUtils.PermissionGroup.values().firstOrNull { permissionGroup ->
                permissionGroup.permissions.contains(permission)
            }?.labelRes?.let { label ->
                matchedLabelResources.add(activity.getString(label))
            }
        }
        val permissionNames = StringBuilder()
        var currentIndex = 1
        matchedLabelResources.forEach { labelRes ->
            permissionNames.append(labelRes)
            // Adds ", " after every label except the last: labels A, B, C give "A, B, C", and an
            // empty set gives an empty string.
            if (currentIndex + 1 <= matchedLabelResources.size) {
                permissionNames.append(",").append(" ")
            }
            ++currentIndex
        }
        val materialDialogBuilder = AlertDialog.Builder(activity)
            .setTitle(activity.getString(R.string.permission_dialog_title, permissionNames.toString()))
            .setMessage(activity.getString(R.string.permission_dialog_message, permissionNames.toString()))
            .setPositiveButton("Ok", onSkipClickListener)
        // With cancel disabled, only the positive button can close the dialog.
        materialDialogBuilder.setCancelable(false)
        materialDialogBuilder.show()
    }

    fun bitmapToPngBytes(bitmap: Bitmap?, needRecycle: Boolean): ByteArray? {
        if (bitmap == null) {
            return null
        }

        var result: ByteArray? = null

        val outputStream = ByteArrayOutputStream()
        try {
            // A false return from compress leaves result null; a thrown error is logged and also
            // yields null.
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, outputStream)) {
                result = outputStream.toByteArray()
            }
        } catch (t: Throwable) {
            Logger.log(Log.ERROR, t.javaClass.simpleName, t.message)
        } finally {
            try {
                // Recycling happens in finally, so a bitmap passed with needRecycle true is
                // recycled even when encoding fails.
                if (needRecycle) {
                    bitmap.recycle()
                }
                outputStream.close()
            } catch (e: IOException) {
                Logger.log(Log.ERROR, e.javaClass.simpleName, e.message)
            }
        }

        return result
    }

    fun toHexString(bytes: ByteArray): String {
        val builder = StringBuilder(bytes.size * 2 /*two chars for one byte*/)
        for (b in bytes) {
            // For a negative byte the formatter adds 256, so every byte gives exactly two digits:
            // 10 gives "0a" and -1 gives "ff".
            builder.append(String.format("%02x", b))
        }
        return builder.toString()
    }

    @Throws(IOException::class)
    fun copyStream(inputStream: InputStream?, outputStream: OutputStream) {
        try {
            val buffer = ByteArray(1024)
            var count: Int
            // A null input stream throws NullPointerException here, and the finally block still
            // closes the output stream.
            while (inputStream!!.read(buffer).also { count = it } != -1) {
                outputStream.write(buffer, 0, count)
            }
        } finally {
            // Each close has its own try, so a failure closing the input does not prevent closing
            // the output; close errors are only logged.
            try {
                inputStream?.close()
            } catch (ioe: IOException) {
                Logger.log(Log.ERROR, "copyStream", "Exception during closing inputStream: " + ioe.message)
            }
            try {
                outputStream.close()
            } catch (ioe: IOException) {
                Logger.log(Log.ERROR, "copyStream", "Exception during closing outputStream: " + ioe.message)
            }
        }
    }

    fun extractVideoFrame(file: File?, millis: Long, offset: Long?): Bitmap? {
        var frame: Bitmap? = null

        if (file != null && file.exists()) {
            val retriever = MediaMetadataRetriever()
            // A missing, negative or longer-than-millis offset falls back to the midpoint: with
            // millis 10000 and a null offset the frame is taken at 5000 ms, i.e. 5,000,000 µs
            // after the multiplication.
            val position = (if ((offset ?: -1L) < 0 || (offset ?: -1L) > millis) {
                millis / 2
            } else {
                offset ?: 0L
            }) * 1000

            try {
                retriever.setDataSource(file.absolutePath)

                // the index in time is in microseconds
                frame = retriever.getFrameAtTime(position)
            } catch (t: Throwable) {
                Logger.log(Log.ERROR, t.javaClass.simpleName, t.message)
            } finally {
                // Released in finally, so the retriever is freed whether or not the frame was
                // read.
                retriever.release()
            }

            Logger.log(Log.DEBUG, "getFrame", "file: $file, thumb: $frame")
        }

        return frame
    }

    fun getSlideImageFile(context: Context, imageId: String): File {
        val imagePath = File(context.filesDir.path, "slides")

        if (!imagePath.isDirectory) {
            // mkdir creates only the single "slides" level under filesDir; on failure the method
            // still returns the path below.
            if (imagePath.mkdir()) {
                Logger.log(Log.DEBUG, "getSlideImageFile()", "Creating folder for slides. Success.")
            } else {
                Logger.log(Log.ERROR, "getSlideImageFile()", "Failed to create folder for slides.")
            }
        }

        // Only a path is built; the image file itself is not created.
        return File(imagePath, "slide_$imageId")
    }

    fun scaleBitmap(src: Bitmap?, maxWidth: Int, maxHeight: Int): Bitmap? {
        if (src == null || maxWidth <= 0 || maxHeight <= 0) {
            return null
        }

        val srcHeight = src.height
        val srcWidth = src.width

        if (srcHeight <= 0 || srcWidth <= 0) {
            return null
        }

        // Picks the limiting side so the result fits inside maxWidth x maxHeight and keeps the
        // aspect ratio: 400x200 into 100x100 compares 1.0 < 2.0, takes 100/400 = 0.25 and yields
        // 100x50.
        val coefficient = if (maxWidth.toFloat() / maxHeight < srcWidth.toFloat() / srcHeight) {
            maxWidth.toFloat() / srcWidth
        } else {
            maxHeight.toFloat() / srcHeight
        }

        val destHeight = srcHeight * coefficient
        val destWidth = srcWidth * coefficient

        // toInt truncates fractional sizes, and a source smaller than the box is scaled up.
        return Bitmap.createScaledBitmap(src, destWidth.toInt(), destHeight.toInt(), false)
    }
}

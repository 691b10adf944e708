/*
 * Describes a storage location that Gson reads and writes under the serialized field names, and
 * derives a display label and a temp-file path from it. A volume counts as internal when the
 * directory name just before "/Android" is a single character. Equality and hashing use only the
 * path.
 */
package com.melvofen.android.utils

import android.annotation.TargetApi
import android.os.Build
import android.util.Log
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.io.File

class StorageVolume(
        @field:SerializedName(value = "path") val path: String,
        @field:SerializedName(value = "readonly") private val readOnly: Boolean,
        @field:SerializedName(value = "removable") private val removable: Boolean,
        @field:SerializedName(value = "number") private val number: Int
) {

    @TargetApi(Build.VERSION_CODES.KITKAT)
    fun isInternal(): Boolean {
        // "/storage/emulated/0/Android/data" cuts to "/storage/emulated/0", whose name "0" has
        // length 1, so it counts as internal.
        val defName = path.split("/Android".toRegex()).toTypedArray()[0]
        return File(defName).name.length == 1
    }

    fun getDisplayName(): String {
        Logger.log(Log.DEBUG, "z", "path = $path")

        val defName = path.split("/Android".toRegex()).toTypedArray()[0]

        val name = File(defName).name
        Logger.log(Log.DEBUG, "z", "defName = $name")

        val out = StringBuilder()

        val defReadWriteString = if (name.length == 1)
            "Internal Storage "
        else
            "External Storage "

        // Removable and not single-character gives "External External Storage  " with two trailing
        // spaces, and a read-only volume then appends "(Read only)".
        if (removable) {
            out.append("External")
            out.append(" ")
        }

        out.append(defReadWriteString)
        out.append(" ")

        if (readOnly) {
            out.append("(Read only)")
        }

        return out.toString()
    }

    fun getTempFile(): File {
        return File(path + File.separator + ".temp")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StorageVolume) return false
        // Only the path is compared, matching hashCode, so two volumes that differ only in flags
        // or number are equal.
        val that = other as StorageVolume?
        return path == that!!.path
    }

    override fun hashCode(): Int {
        return path.hashCode()
    }

    override fun toString(): String {
        return Gson().toJson(this)
    }
}

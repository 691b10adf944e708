/*
 * Reads and sets music stream volume as a percentage of the stream maximum; reading truncates
 * while setting rounds up, so with maximum 15, level 7 reads as 46 and setting 46 gives ceil(6.9)
 * = 7.
 */
package com.melvofen.android.utils

import android.content.Context
import android.media.AudioManager
import kotlin.math.ceil

class VolumeController(context: Context) {

    private var audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    val volumePercent: Int
        get() = (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat() / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 100).toInt()

    fun setVolumePercent(percent: Int) {
        val volume = ceil(percent / 100.0 * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)).toInt()
        // Flags 0 change the level without asking the system to show its volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0)
    }

}

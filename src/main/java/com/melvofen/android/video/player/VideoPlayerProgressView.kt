/*
 * Draws a seek bar with current-time and duration labels and acts as the player's playback
 * control. The player pushes the duration and then each position through the PlaybackControl
 * methods, and both are turned into text by TimeFormatter. A seek listener supplied from outside
 * gets the user's drags.
 */
package com.melvofen.android.video.player

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import app.ui.project.PlaybackControl
import app.ui.project.TimeFormatter
import com.melvofen.android.R

class VideoPlayerProgressView(context: Context, attrs: AttributeSet) : LinearLayout(
    context, attrs
), PlaybackControl {
    private val seekBar: SeekBar
    private val durationText: TextView?
    private val currentTimeText: TextView?

    override fun setPlaying(position: Int, userSeeking: Boolean) {
        // While the user drags, the thumb stays where they put it, but the time label keeps
        // updating.
        if (!userSeeking) {
            seekBar.progress = position
        }
        currentTimeText?.text = TimeFormatter.formatTime(position.toLong(), false)
    }

    override fun setDuration(duration: Int) {
        // The bar's maximum is the duration, so positions and max are in the same unit.
        seekBar.max = duration
        durationText?.text = TimeFormatter.formatTime(duration.toLong(), false)
    }

    fun setOnSeekBarChangeListener(listener: SeekBar.OnSeekBarChangeListener?) {
        seekBar.setOnSeekBarChangeListener(listener)
    }

    /**
     * Runs after the property declarations, and it assigns the three vals from the inflated
     * layout.
     */
    init {
        View.inflate(context, R.layout.view_video_player_progress, this)
        seekBar = findViewById(R.id.mediacontroller_progress) as SeekBar
        durationText = findViewById(R.id.time) as TextView
        currentTimeText = findViewById(R.id.time_current) as TextView
    }
}

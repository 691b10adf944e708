/*
 * A MediaPlayer subclass that adds auto-hiding controls, periodic progress reports and seeks done
 * away from the caller's thread, with every event fanned out to the entries in listeners. A seek
 * goes to seekHandler, which calls seekTo and then posts MESSAGE_PROGRESS_SEEKABLE to mHandler.
 * mHandler reports positions, repeats SHOW_PROGRESS while playing and hides the controls on
 * FADE_OUT. User seeks are ignored until prepare has been called, and release quits the seek
 * looper.
 */
package playback

import android.media.MediaPlayer
import android.os.Handler
import android.os.Message
import android.view.MotionEvent
import com.melvofen.android.db.greendao.ProjectDbEntity
import app.handlers.MessageHandler
import java.lang.ref.WeakReference

class FadingMediaPlayer : MediaPlayer(), MediaPlayer.OnCompletionListener {
    /**
     * Holds the player only weakly, so messages still queued after the player is collected are
     * dropped.
     */
    val mHandler: Handler = ProgressHandler(this)
    val listeners = mutableListOf<PlaybackListener>()
    val seekHandler = SeekHandler()

    /**
     * Set when onInactivityTimeout pauses playback, which tells that pause apart from one the user
     * made.
     */
    var pausedAutomatically = false
    var fadeEnabled = true
    var controlsVisible = true
    /**
     * The position that resetPlayback, and so every completion, seeks back to.
     */
    var lastPosition = 0
    /**
     * Set as soon as prepareAsync is started, not when preparation finishes, and cleared by
     * release.
     */
    var prepared = false
    /**
     * Pauses playback and seeks back to [lastPosition]
     */
    fun resetPlayback() {
        if (isPlaying) {
            pause()
        }
        // The false obj marks the seek as not from the user, so the progress report that follows
        // carries fromUser false.
        seekHandler.handler.sendMessage(seekHandler.handler.obtainMessage(MESSAGE_SEEK_TO, lastPosition, -1, false))
    }

    fun notifyPlayingState() {
        val playing = isPlaying
        listeners.forEach {
            it.onPlayingChanged(this, playing)
        }
    }

    fun notifyControlsVisibility() {
        listeners.forEach {
            it.onControlsVisibility(this, controlsVisible)
        }
    }

    fun onTouch(motionEvent: MotionEvent): Boolean {
        if (motionEvent.action == MotionEvent.ACTION_DOWN) {
            if (controlsVisible) {
                controlsVisible = false
                notifyControlsVisibility()
            } else {
                // A tap while the controls are hidden shows them and starts a 3000 ms countdown to
                // fade them out.
                showControls(INTERVAL_INACTIVITY_CONTROLS)
            }
        }
        // Every touch is consumed, whatever its action.
        return true
    }

    fun prepare(project: ProjectDbEntity, onPreparedListener: MediaPlayer.OnPreparedListener) {
        val videoDbEntity = project.videoDbEntity
        setDataSource(videoDbEntity.fullFileName)
        setOnPreparedListener(onPreparedListener)
        setOnCompletionListener(this@FadingMediaPlayer)
        prepared = true
        prepareAsync()
    }

    fun showControls(delay: Int) {
        if (!controlsVisible) {
            controlsVisible = true
            notifyControlsVisibility()
        }
        // Removing any pending FADE_OUT first restarts the countdown, so repeated calls keep the
        // controls up. A delay of 0, or fade disabled, sends no new fade and leaves any earlier
        // pending fade in place.
        val message = mHandler.obtainMessage(FADE_OUT)
        if (delay != 0 && fadeEnabled) {
            mHandler.removeMessages(FADE_OUT)
            mHandler.sendMessageDelayed(message, delay.toLong())
        }
    }

    override fun onCompletion(mp: MediaPlayer) {
        resetPlayback()
        notifyPlayingState()
    }

    override fun pause() {
        // Stops the progress loop so that no positions are reported while paused.
        mHandler.removeMessages(SHOW_PROGRESS)
        mHandler.removeMessages(MESSAGE_PROGRESS_SEEKABLE)
        super.pause()
        notifyPlayingState()
        listeners.forEach {
            it.onPaused()
        }
    }
    override fun release() {
        if (isPlaying) {
            stop()
        } else {
            mHandler.removeMessages(MESSAGE_PROGRESS_SEEKABLE)
            mHandler.removeMessages(SHOW_PROGRESS)
        }
        // After this, any seek message sent to seekHandler is never handled.
        seekHandler.handler.looper.quit()
        prepared = false
        super.release()
    }

    override fun start() {
        super.start()
        // Starts the self-repeating SHOW_PROGRESS loop that runs while playing.
        mHandler.sendEmptyMessage(SHOW_PROGRESS)
        notifyPlayingState()
    }

    override fun stop() {
        mHandler.removeMessages(MESSAGE_PROGRESS_SEEKABLE)
        mHandler.removeMessages(SHOW_PROGRESS)
        super.stop()
    }

    interface PlaybackListener {
        fun onProgress(mediaPlayer: FadingMediaPlayer, progress: Int, fromUser: Boolean)

        fun onControlsVisibility(mediaPlayer: FadingMediaPlayer, visible: Boolean)

        fun onPlayingChanged(mediaPlayer: FadingMediaPlayer, isPlaying: Boolean)

        fun onPaused()
    }

    fun onSeekRequest(progress: Int, fromUser: Boolean) {
        if (fromUser && prepared) {
            seekHandler.handler.sendMessage(seekHandler.handler.obtainMessage(MESSAGE_SEEK_TO, progress, -1, true))
            showControls(INTERVAL_INACTIVITY_DEFAULT)
        }
    }

    fun onInactivityTimeout() {
        // Shows the controls with an hour-long fade delay, so they stay visible while playback is
        // paused.
        showControls(INTERVAL_INACTIVITY_NEVER)
        mHandler.removeMessages(SHOW_PROGRESS)
        if (isPlaying) {
            pausedAutomatically = true
            pause()
        }
    }

    companion object {
        const val NONE = 0
        private const val FADE_OUT = 1
        private const val SHOW_PROGRESS = 2
        private const val MESSAGE_PROGRESS_SEEKABLE = 3
        private const val MESSAGE_SEEK_TO = 4
        private const val INTERVAL_INACTIVITY_CONTROLS = 3000
        private const val INTERVAL_INACTIVITY_DEFAULT = 3000
        // one hour, long enough that the controls effectively never fade
        private const val INTERVAL_INACTIVITY_NEVER = 3600000
        private const val PROGRESS_INTERVAL = 100L

        fun notifyProgress(mediaPlayer: FadingMediaPlayer, progress: Int, fromUser: Boolean) {
            mediaPlayer.listeners.forEach {
                it.onProgress(mediaPlayer, progress, fromUser)
            }
        }
    }

    // Seeks on the handler's thread, then reports the new position on the progress handler
    inner class SeekHandler : MessageHandler(false, 1) {
        override fun handleMessage(message: Message) {
            // arg1 holds the target position in milliseconds.
            seekTo(message.arg1)
            mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_PROGRESS_SEEKABLE, message.arg1, -1, message.obj))
        }
    }
    class ProgressHandler(player: FadingMediaPlayer) : Handler() {
        private val playerRef: WeakReference<FadingMediaPlayer> = WeakReference(player)

        override fun handleMessage(msg: Message) {
            val player = playerRef.get() ?: return

            when (msg.what) {
                SHOW_PROGRESS -> if (player.isPlaying) {
                    val currentPosition = player.currentPosition
                    notifyProgress(player, currentPosition, false)
                    val message = obtainMessage(SHOW_PROGRESS)
                    // Aligns the next tick to the next multiple of 100 ms. For example, at
                    // position 1234 the remainder is 34, so the next report comes in 66 ms, near
                    // 1300.
                    val index = currentPosition.rem(PROGRESS_INTERVAL)
                    sendMessageDelayed(message, PROGRESS_INTERVAL - index.toLong())
                }
                // obj carries the fromUser flag passed on from the seek message.
                MESSAGE_PROGRESS_SEEKABLE -> notifyProgress(player, player.currentPosition, msg.obj as Boolean)
                FADE_OUT -> {
                    player.controlsVisible = false
                    player.notifyControlsVisibility()
                }
            }
        }

    }


}

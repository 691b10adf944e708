/*
 * Base fragment that plays a project's video on a TextureView through a FadingMediaPlayer.
 * Playback starts only once the texture surface exists and the project is loaded, so both the
 * surface callback and onResume try to start it. Starting creates the player and surface, requests
 * audio focus and prepares the player; when preparation finishes, the saved position and play
 * state are restored. onPause records that state in VideoControllerInfo and frees the player,
 * surface and audio focus, and the state survives recreation through the saved-instance Bundle.
 * Changes to the view size or the video size refit the texture transform using the subclass's
 * scale mode.
 */
package app.ui.project

import android.animation.Animator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.SurfaceTexture
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import android.view.Surface
import android.view.TextureView
import android.view.View
import androidx.fragment.app.viewModels
import app.model.Dimensions
import app.ui.base2.BaseToolbarFragment
import com.melvofen.android.R
import com.melvofen.android.db.greendao.ProjectDbEntity
import com.melvofen.android.utils.Logger
import com.melvofen.android.video.player.slides.SlidesPreviewView
import android.animation.AnimatorListenerAdapter
import capture.NoOpSurfaceTextureListener
import playback.FadingMediaPlayer
import transform.VideoTransformUtils
import java.io.IOException

abstract class VideoPlayerFragment : BaseToolbarFragment(), FadingMediaPlayer.PlaybackListener, View.OnClickListener, MediaPlayer.OnVideoSizeChangedListener {
    lateinit var videoTexture: TextureView
    lateinit var playButton: View
    protected lateinit var progressBar: PlaybackControl
    /**
     * Null when nothing is playing: set in startPlayback and cleared in onPause.
     */
    protected var player: FadingMediaPlayer? = null
    /**
     * Read fresh from the view model on each access; it stays null until the project loads, and
     * tryStartPlayback waits for it.
     */
    val project: ProjectDbEntity? get() = projectViewModel.project.value
    /**
     * Set in onCreate, before any playback callback can read it.
     */
    private lateinit var videoControllerInfo: VideoControllerInfo
    private var surface: Surface? = null
    /**
     * Kept so that onPause abandons the same request that was granted.
     */
    private var audioFocusRequest: AudioFocusRequest? = null
    protected var overlayView: View? = null
    protected var slidesPreview: SlidesPreviewView? = null
    protected lateinit var slidesPreviewContainer: View
    protected var isTablet = false
    /**
     * Subclasses choose the scale mode passed to VideoTransformUtils.
     */
    abstract fun getScaleMode(): Int
    protected val projectViewModel: AuthCallbacksHandler by viewModels()

    protected val surfaceListener = object : NoOpSurfaceTextureListener() {
        override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
            // Position 0 only sets lastPosition; onVideoPrepared still seeks to the saved
            // controller position.
            tryStartPlayback(0)
        }

        override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
            // Without a player the video size is unknown, so refitting waits for
            // onVideoSizeChanged.
            player?.let {
                val newSize = Dimensions(width, height, 1)
                val videoSize = Dimensions(it.videoWidth, it.videoHeight, 1)
                updateVideoTransform(newSize, videoSize)
            }
        }
    }

    /**
     * The order matters: the surface and listeners are attached before prepare, so the size and
     * prepared callbacks reach this fragment. project!! relies on tryStartPlayback having checked
     * for null.
     */
    open fun startPlayback(startPosition: Int) {
        try {
            player = FadingMediaPlayer()
            surface = Surface(videoTexture.surfaceTexture)
            player!!.setSurface(surface)
            // Guards against registering the fragment twice on the same player.
            if (player?.listeners?.contains(this) == false) {
                player?.listeners?.add(this)
            }
            player?.setOnVideoSizeChangedListener(this)
            player?.setAudioAttributes(AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                    .build())
            requestAudioFocus()
            player?.prepare(project!!, MediaPlayer.OnPreparedListener { mp: MediaPlayer? -> onVideoPrepared() })
            player?.lastPosition = startPosition
            // Syncs the play button with the player's current control visibility before the
            // controls are shown.
            onControlsVisibility(player!!, player!!.controlsVisible)
            player?.showControls(3000)
        } catch (e: IOException) {
            Logger.log(Log.ERROR, TAG, "Failed to play this file")
        }
    }

    /**
     * Starting and then pausing leaves the player at the saved position when the saved state was
     * paused. A fresh VideoControllerInfo is playing at 0, so a new fragment plays from the start.
     */
    open fun onVideoPrepared() {
        // Returns if onPause released the player before preparation completed.
        val player = player ?: return
        progressBar.setDuration(player.duration)
        player.seekTo(videoControllerInfo.position)
        player.start()
        if (!videoControllerInfo.isPlaying) {
            player.pause()
        }
    }

    private fun requestAudioFocus() {
        val audioManager = requireActivity().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioManager.requestAudioFocus(
                AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                                .build())
                        .build().also { audioFocusRequest = it })
    }

    /**
     * Each size is skipped only when both of its sides are 0. For example, (0,0) returns early,
     * while (0,100) goes on. A null matrix leaves the current transform unchanged.
     */
    private fun updateVideoTransform(viewSize: Dimensions, videoSize: Dimensions) {
        if (viewSize.width == 0 && viewSize.height == 0 || videoSize.width == 0 && videoSize.height == 0) {
            return
        }
        val matrix = VideoTransformUtils.getTransformMatrix(viewSize, videoSize, getScaleMode())
        if (matrix != null) videoTexture.setTransform(matrix)
    }

    protected fun tryStartPlayback(startPosition: Int) {
        // player?.prepared != true also holds when player is null, so a released player is rebuilt
        // on the next call.
        if (player?.prepared != true && project != null) {
            if (videoTexture.isAvailable) {
                startPlayback(startPosition)
            }
        }
    }

    override fun onProgress(mediaPlayer: FadingMediaPlayer, progress: Int, byUser: Boolean) {
        progressBar.setPlaying(progress, byUser)
    }

    /**
     * While the view model has locked the controls, visibility changes are ignored. The button is
     * made VISIBLE when a fade-in starts and GONE when a fade-out ends, so a hidden button takes
     * no clicks.
     */
    override fun onControlsVisibility(mediaPlayer: FadingMediaPlayer, visible: Boolean) {
        if (projectViewModel.controlsLocked) return
        playButton
                .animate()
                .alpha(if (visible) 1F else 0F)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        if (!visible) {
                            playButton.visibility = View.GONE
                        }
                    }

                    override fun onAnimationStart(animation: Animator) {
                        if (visible) {
                            playButton.visibility = View.VISIBLE
                        }
                    }
                })
    }

    override fun onPlayingChanged(mediaPlayer: FadingMediaPlayer, isPlaying: Boolean) {
        playButton.isSelected = isPlaying
        if (isPlaying) {
            // Playback starting unlocks the controls again.
            projectViewModel.controlsLocked = false
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The pause button toggles the player between playing and paused.
            R.id.button_pause -> player?.let {
                if (it.isPlaying) {
                    it.pause()
                } else {
                    it.start()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isTablet = resources.getBoolean(R.bool.isTablet)
        // Falls back to the defaults (playing, position 0) when there is no saved state.
        videoControllerInfo = savedInstanceState?.getParcelable(EXTRA_CONTROLLER_INFO_KEY)
                ?: VideoControllerInfo()
    }

    override fun onResume() {
        super.onResume()
        tryStartPlayback(0)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(EXTRA_CONTROLLER_INFO_KEY, videoControllerInfo)
    }

    override fun onPause() {
        super.onPause()
        // Nothing to save or free if playback never started.
        val player = player ?: return
        // State is read before release, because a released player can no longer report it.
        videoControllerInfo.isPlaying = player.isPlaying
        videoControllerInfo.position = player.currentPosition
        player.release()
        player.listeners.remove(this)
        // Clearing player lets tryStartPlayback build a new one in onResume.
        this.player = null
        surface?.release()
        surface = null
        audioFocusRequest?.let { (requireActivity().getSystemService(Context.AUDIO_SERVICE) as AudioManager).abandonAudioFocusRequest(it) }
        audioFocusRequest = null
    }

    override fun onVideoSizeChanged(mp: MediaPlayer, width: Int, height: Int) {
        // The video size comes from the callback and the view size from the texture's current
        // bounds.
        updateVideoTransform(Dimensions(videoTexture.width, videoTexture.height, 1), Dimensions(width, height, 1))
    }

    /**
     * Parcel layout is one byte for isPlaying, then one int for position. For example, playing at
     * 1500 is written as byte 1, int 1500, and read back in the same order.
     */
    class VideoControllerInfo : Parcelable {
        var isPlaying = true
        var position = 0

        constructor()
        private constructor(`in`: Parcel) {
            isPlaying = `in`.readByte().toInt() != 0
            position = `in`.readInt()
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeByte((if (isPlaying) 1 else 0).toByte())
            dest.writeInt(position)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @SuppressLint("ParcelCreator")
            @JvmField
            val CREATOR: Parcelable.Creator<VideoControllerInfo?> = object : Parcelable.Creator<VideoControllerInfo?> {
                override fun createFromParcel(source: Parcel): VideoControllerInfo? {
                    return VideoControllerInfo(source)
                }

                override fun newArray(size: Int): Array<VideoControllerInfo?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Keys are prefixed with the class's simple name, e.g.
     * "VideoPlayerFragment_EXTRA_VIDEO_CONTROLLER_INFO".
     */
    companion object {
        val TAG = VideoPlayerFragment::class.java.simpleName
        val EXTRA_PROJECT_ID_KEY = VideoPlayerFragment::class.java.simpleName + "_EXTRA_PROJECT_ID"
        val EXTRA_CONTROLLER_INFO_KEY = VideoPlayerFragment::class.java.simpleName + "_EXTRA_VIDEO_CONTROLLER_INFO"
    }
}

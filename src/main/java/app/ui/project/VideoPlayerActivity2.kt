/*
 * An abstract activity that plays a project's video on a TextureView through a FadingMediaPlayer,
 * keeps a slide overlay in step with the playback position, and fades a play/pause button together
 * with the player's controls. onPostCreate binds the views, reads the project id and starts
 * loading the project. tryStartPlayback is called when the texture becomes available, on resume
 * and when the project loads, and it builds a player only once both the project and the texture
 * exist. onPause saves the playing flag and position, then releases the player, surface and audio
 * focus; onVideoPrepared restores them. Subclasses supply scaleMode and the progress bar.
 */
package app.ui.project

import android.animation.Animator
import android.content.Context
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.Surface
import android.view.TextureView
import android.view.View
import androidx.activity.viewModels
import androidx.annotation.CallSuper
import androidx.annotation.UiThread
import app.activity.BaseActivity
import app.capture.slides.SelectionViewModel
import app.data.OrphanSlideCleanupTask
import app.data.ProjectRepository
import app.model.Dimensions
import com.melvofen.android.R
import com.melvofen.android.db.greendao.ProjectDbEntity
import com.melvofen.android.utils.Logger
import com.melvofen.android.video.player.slides.SlidesPreviewView
import slideset.SlideSet
import transform.VideoTransformUtils
import slide.Slide
import playback.FadingMediaPlayer
import android.animation.AnimatorListenerAdapter
import capture.NoOpSurfaceTextureListener
import java.io.IOException

abstract class VideoPlayerActivity2 : BaseActivity(), FadingMediaPlayer.PlaybackListener, View.OnClickListener,
    MediaPlayer.OnVideoSizeChangedListener {

    /*
     * Class variables
     */

    private val surfaceTextureListener: NoOpSurfaceTextureListener = object : NoOpSurfaceTextureListener() {
        override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
            // Starts playback only if the project has also loaded, so it makes no difference
            // whether the texture or the project arrives first.
            tryStartPlayback(0)
        }

        override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
            // Before a player exists there is no video size to fit, so resizing the view is
            // ignored.
            val player = player ?: return
            val targetSize = Dimensions(width, height, 1)
            val videoSize = Dimensions(player.videoWidth, player.videoHeight, 1)
            updateVideoTransform(targetSize, videoSize)
        }
    }

    private lateinit var videoTexture: TextureView

    private lateinit var playButton: View

    private lateinit var slidesPreviewContainer: View

    private lateinit var slidesPreviewView: SlidesPreviewView

    private lateinit var videoProgressBar: PlaybackControl

    /**
     * Holds the playing flag and position across pause and resume and across saved instance state;
     * onPause writes it and onVideoPrepared reads it.
     */
    private lateinit var videoControllerInfo: VideoControllerInfo

    private val controllerViewModel: SelectionViewModel by viewModels()

    private val projectViewModel: AuthCallbacksHandler by viewModels()

    /**
     * Last slide shown by onProgress, so showSlide runs only when the slide under the playhead
     * changes.
     */
    private var currentSlide: Slide? = null

    /**
     * Set by onPaused and cleared when playback resumes; while it is true, onControlsVisibility
     * leaves the play button as it is.
     */
    protected var isPlayButtonSuppressed = false

    protected var isTablet = false

    /**
     * Null from onPause until the next startPlayback, which builds a new instance instead of
     * reusing the old one.
     */
    var player: FadingMediaPlayer? = null

    private var surface: Surface? = null

    /**
     * Kept so that onPause can abandon the same request that was granted.
     */
    private var audioFocusRequest: AudioFocusRequest? = null

    /**
     * Null until a non-null project loads, and while it is null all slide handling is skipped.
     */
    private var slides: SlideSet? = null

    /*
     * Public methods
     */

    val project: ProjectDbEntity? get() = projectViewModel.project.value

    fun getSlidesPreviewContainer(): View = slidesPreviewContainer

    /*
     * MediaPlayer.OnVideoSizeChangedListener methods
     */

    @UiThread
    override fun onVideoSizeChanged(mp: MediaPlayer, width: Int, height: Int) {
        // Fits the new video size into the texture view's current size.
        val targetSize = Dimensions(videoTexture.width, videoTexture.height, 1)
        val videoSize = Dimensions(width, height, 1)
        updateVideoTransform(targetSize, videoSize)
    }

    /*
     * Activity lifecycle methods
     */

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isTablet = resources.getBoolean(R.bool.isTablet)
        // Without saved state the defaults apply (playing, position 0), so a fresh start plays
        // from the beginning.
        videoControllerInfo = savedInstanceState?.getParcelable(VIDEO_CONTROLLER_INFO_EXTRA)
            ?: VideoControllerInfo()
        controllerViewModel.selection.observe(this) { selection ->
            if (selection.fromUser) {
                // Only selections made by the user seek the player, and the index must lie within
                // the slide list.
                val slideIndex = selection.index
                slides?.also { slideSet ->
                    val slide = ArrayList(slideSet.slides)[slideIndex]
                    player?.apply {
                        seekTo(slide.position)
                        showControls(3000)
                    }
                }
            }
        }
    }

    @CallSuper
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Views are looked up here, not in onCreate, so the layout has to be set by the end of
        // onCreate.
        videoTexture = findViewById<View>(R.id.video_surface) as TextureView
        videoTexture.surfaceTextureListener = surfaceTextureListener
        playButton = findViewById(R.id.button_pause)
        playButton.setOnClickListener(this)
        videoProgressBar = createProgressBar()
        slidesPreviewView = findViewById<View>(R.id.container_slides_preview) as SlidesPreviewView
        slidesPreviewContainer = findViewById(R.id.image_container)
        // Start playback
        val projectId: Long = intent.getLongExtra(PROJECT_ID_EXTRA, 0)
        // A missing extra reads as 0, so an absent or non-positive id aborts with an
        // AssertionError.
        if (projectId <= 0L) {
            throw AssertionError("VideoPlayerActivity expects projectId passed, but not found.")
        }
        projectViewModel.loadProject(projectId)
        // Each emitted project goes to onProjectLoaded, which builds the slides and tries to start
        // playback.
        projectViewModel.project.observe(this) { projectEntity ->
            onProjectLoaded(projectEntity)
        }
    }

    @CallSuper
    override fun onResume() {
        super.onResume()
        // Needed after onPause released the player, because a texture that is still available does
        // not fire onSurfaceTextureAvailable again.
        tryStartPlayback(0)
    }

    @CallSuper
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(VIDEO_CONTROLLER_INFO_EXTRA, videoControllerInfo)
    }

    @CallSuper
    override fun onPause() {
        super.onPause()
        // With no player there is nothing to save, and videoControllerInfo keeps its earlier
        // values.
        val player = player ?: return
        // The state is read before release, while the player can still report it.
        videoControllerInfo.apply {
            isPlaying = player.isPlaying
            position = player.currentPosition
        }
        player.release()
        player.listeners.remove(this)
        // startPlayback wraps a new Surface around the texture, so the old one is released here.
        surface?.release()
        surface = null
        audioFocusRequest?.also { request ->
            (getSystemService(Context.AUDIO_SERVICE) as AudioManager).abandonAudioFocusRequest(request)
        }
        audioFocusRequest = null
        // Clearing the field lets tryStartPlayback create a new player on the next resume.
        this.player = null
    }

    @CallSuper
    override fun onDestroy() {
        super.onDestroy()
        // The cleanup task is queued on the repository's single-thread executor, and only when the
        // project had slides.
        if (slides?.hasSlides() == true) {
            ProjectRepository.singleThreadExecutor.execute(
                OrphanSlideCleanupTask.INSTANCE
            )
        }
    }

    /*
     * OnClickListener methods
     */
    @CallSuper
    override fun onClick(view: View) {
        if (view.id == R.id.button_pause) {
            player?.also { player ->
                if (player.isPlaying) {
                    player.pause()
                } else {
                    player.start()
                }
            }
        }
    }

    /*
     * PlaybackListener methods
     */

    @UiThread
    override fun onProgress(mp: FadingMediaPlayer, progress: Int, fromUser: Boolean) {
        // slideAt finds the slide that covers this position; the preview changes only when that
        // slide differs from the current one.
        videoProgressBar.setPlaying(progress, fromUser)
        slides?.also { slideSet ->
            if (slideSet.hasSlides()) {
                slideSet.slideAt(progress)?.also { slide ->
                    if (slide != currentSlide) {
                        showSlide(slide)
                        currentSlide = slide
                    }
                }
            }
        }
    }

    @UiThread
    override fun onControlsVisibility(mp: FadingMediaPlayer, visible: Boolean) {
        // After a pause the button is left alone until playback starts again.
        if (isPlayButtonSuppressed) return
        playButton.animate()
            .alpha(if (visible) 1f else 0f)
            .setListener(object : AnimatorListenerAdapter() {

                override fun onAnimationStart(animation: Animator) {
                    // The button is made visible before the fade-in starts and is set to GONE only
                    // after the fade-out ends, so both animations can be seen.
                    if (visible) playButton.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animator) {
                    if (!visible) playButton.visibility = View.GONE
                }
            })
    }

    /** After a pause the play button stays as it is until playback starts again. */
    @UiThread
    override fun onPaused() {
        isPlayButtonSuppressed = true
    }

    @UiThread
    override fun onPlayingChanged(mp: FadingMediaPlayer, playing: Boolean) {
        // The selected state shows whether the player is playing.
        playButton.isSelected = playing
        if (playing) isPlayButtonSuppressed = false
    }

    /*
     * Private methods
     */

    private fun updateVideoTransform(targetSize: Dimensions, videoSize: Dimensions) {
        // Nothing is done while either size is 0 by 0, for example before layout or before the
        // video size is known.
        if ((targetSize.width == 0 && targetSize.height == 0)
            || (videoSize.width == 0 && videoSize.height == 0)
        ) return
        val matrix: Matrix? = VideoTransformUtils.getTransformMatrix(
            targetSize, videoSize, scaleMode
        )
        // getTransformMatrix can return null, and then neither the video nor the slides are
        // transformed.
        if (matrix != null) {
            videoTexture.setTransform(matrix)
            // The slide overlay gets the same matrix plus the video size so that slides line up
            // with the video frame.
            if (slides?.hasSlides() == true) {
                slidesPreviewView.applyMatrix(
                    matrix, Dimensions(player!!.videoWidth, player!!.videoHeight, 1)
                )
            }
        }
    }

    /**
     * Passed to VideoTransformUtils.getTransformMatrix to choose how the video fits the view.
     */
    protected abstract val scaleMode: Int

    @CallSuper
    protected open fun onProjectLoaded(projectEntity: ProjectDbEntity?) {
        if (projectEntity != null) {
            // A null project leaves any earlier slides in place.
            slides = SlideSet(projectEntity)
        }
        tryStartPlayback(0)
    }

    private fun tryStartPlayback(position: Int) {
        val player = player
        // A player that is already prepared is left alone, so the repeated triggers (texture
        // ready, resume, project loaded) do not restart playback.
        if (player == null || !player.prepared) {
            val projectEntity = project
            if (projectEntity != null && videoTexture.isAvailable) {
                startPlayback(position)
            }
        }
    }

    @CallSuper
    protected open fun startPlayback(position: Int) {
        try {
            // The new player is stored in the field at once, so callbacks and onPause can reach
            // it.
            val player = FadingMediaPlayer().also { player = it }
            player.setSurface(Surface(videoTexture.surfaceTexture).also { surface = it })
            // The check keeps this activity from being registered twice as a listener.
            if (!player.listeners.contains(this)) {
                player.listeners.add(this)
            }
            player.setOnVideoSizeChangedListener(this)
            player.setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                    .build()
            )
            requestAudioFocus()
            // Callers must make sure the project is non-null; tryStartPlayback checks this first.
            // onVideoPrepared runs once the player is ready.
            player.prepare(project!!, MediaPlayer.OnPreparedListener {
                onVideoPrepared()
            })
            player.lastPosition = position
            // Brings the play button in line with the player's current controls state right away.
            onControlsVisibility(player, player.controlsVisible)
            player.showControls(3000) // Show controls for a moment
        } catch (e: IOException) {
            // The failure is only logged, and the player and surface fields stay set.
            Logger.log(6, TAG, "Failed to play this file")
        }
    }

    protected open fun onVideoPrepared() {
        player?.let { player ->
            videoProgressBar.setDuration(player.duration)
            // Starting and then pausing at once leaves the player paused at the saved position
            // when the saved state was not playing.
            player.seekTo(videoControllerInfo.position)
            player.start()
            if (!videoControllerInfo.isPlaying) {
                player.pause()
            }
        }
    }

    private fun requestAudioFocus() {
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // A new request is built on every start and stored so that onPause can abandon it.
        val focusRequest = AudioFocusRequest
            .Builder(AudioManager.AUDIOFOCUS_GAIN)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                    .build()
            )
            .build()
        audioFocusRequest = focusRequest
        audioManager.requestAudioFocus(focusRequest)
    }

    protected open fun showSlide(slide: Slide) {
        // The slide is loaded only when the preview shows no slide or a different one.
        if (slidesPreviewView.slide == null || slidesPreviewView.slide != slide) {
            slidesPreviewView.loadSlide(slide)
        }
    }

    /**
     * Called once, from onPostCreate.
     */
    protected abstract fun createProgressBar(): PlaybackControl

    /*
     * Inner classes
     */

    class VideoControllerInfo : Parcelable {

        /**
         * The defaults mean play from the start when there is no saved state.
         */
        var isPlaying = true

        var position = 0

        constructor() {}
        private constructor(parcel: Parcel) {
            // The read order must match writeToParcel: a flag byte (non-zero means playing), then
            // the position as an int.
            isPlaying = parcel.readByte() != 0.toByte()
            position = parcel.readInt()
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeByte((if (isPlaying) 1 else 0).toByte())
            dest.writeInt(position)
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<VideoControllerInfo> = object : Parcelable.Creator<VideoControllerInfo> {
                override fun createFromParcel(parcel: Parcel): VideoControllerInfo =
                    VideoControllerInfo(parcel)

                override fun newArray(size: Int): Array<VideoControllerInfo?> =
                    arrayOfNulls(size)
            }
        }
    }

    /*
     * Static fields
     */

    companion object {

        /**
         * Both extra keys are built from this simple class name.
         */
        val TAG = VideoPlayerActivity2::class.java.simpleName

        val PROJECT_ID_EXTRA = TAG + "_EXTRA_PROJECT_ID"

        val VIDEO_CONTROLLER_INFO_EXTRA = TAG + "_EXTRA_VIDEO_CONTROLLER_INFO"
    }
}

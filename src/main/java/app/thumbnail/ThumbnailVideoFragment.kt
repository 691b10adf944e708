/*
 * Shows a project's video on a texture view next to a thumbnail control strip, so the user can
 * pick a frame time and save it. onCreateView wires the views and loads the project by id, and
 * each project update calls tryStartPlayback. The startPlayback override reads the file duration,
 * sets trim bounds from TrimViewport and chooses the first position. Player callbacks keep
 * viewModel.thumbnailTime and the control strip matched to the player position and stop playback
 * at trimEnd. Frame bitmaps are requested on layout passes while the fragment is resumed, then
 * delivered through portrait or landscape LiveData.
 */
package app.thumbnail

import android.content.res.Configuration
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import app.trim.EditProjectViewModel
import app.trim.TrimViewport
import app.ui.project.VideoPlayerFragment
import com.melvofen.android.R
import com.melvofen.android.db.greendao.ProjectDbEntity
import com.melvofen.android.utils.Logger
import com.melvofen.android.video.ThumbnailControlsView
import com.melvofen.android.video.player.slides.SlidesPreviewView
import playback.FadingMediaPlayer
import playback.PlaybackListener
import java.io.File
import java.lang.ref.WeakReference

class ThumbnailVideoFragment : VideoPlayerFragment() {

    private val viewModel: EditProjectViewModel by viewModels()

    private var rootView: View? = null

    private var videoDuration: Int? = null

    /**
     * Keeps a strong reference to the listener, because the controls view only receives a
     * WeakReference to it and would otherwise lose it to garbage collection.
     */
    private var playbackListener: PlaybackListener? = null

    private lateinit var thumbnailControlsView: ThumbnailControlsView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_thumbnail_video, container, false)
        rootView = view
        videoTexture = view.findViewById<View>(R.id.video_surface) as TextureView
        videoTexture?.surfaceTextureListener = surfaceListener
        playButton = view.findViewById(R.id.button_pause)
        playButton?.setOnClickListener(this)
        val backView = view.findViewById<View>(R.id.back_thumbnail_video)
        (backView as ImageView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                requireActivity().supportFragmentManager.popBackStack()
            }
        })
        val saveView = view.findViewById<View>(R.id.save_thumbnail_video)
        (saveView as TextView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Saving copies the chosen thumbnail time into TrimViewport.selectedMode, which
                // startPlayback later reads as the preferred starting position; with no time
                // chosen, the old value stays.
                thumbnailControlsView.thumbnailTime?.let {
                    TrimViewport.selectedMode = it.toInt()
                }
                requireActivity().supportFragmentManager.popBackStack()
            }
        })
        slidesPreview = view.findViewById<View>(R.id.container_slides_preview) as SlidesPreviewView
        overlayView = view.findViewById(R.id.image_container)
        thumbnailControlsView = view.findViewById(R.id.view_thumbnail_control)
        videoTexture?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                // Touches are consumed and forwarded only while a player exists; otherwise false
                // lets the event pass on.
                val currentPlayer = player
                return if (currentPlayer != null) {
                    currentPlayer.onTouch(event)
                    true
                } else {
                    false
                }
            }
        })
        // The thumbnail strip doubles as the inherited progressBar, so base-class progress updates
        // land on it.
        progressBar = thumbnailControlsView
        // A missing argument falls back to 0, so both an absent and a non-positive id end in the
        // AssertionError.
        val projectId = arguments?.getLong(VideoPlayerFragment.EXTRA_PROJECT_ID_KEY) ?: 0L
        if (projectId <= 0L) {
            throw AssertionError("VideoPlayerActivity expects projectId passed, but not found.")
        }
        projectViewModel.loadProject(projectId)
        projectViewModel.project.observe(viewLifecycleOwner, Observer<ProjectDbEntity> {
            tryStartPlayback(0)
        })

        // Swallows back presses while this screen is shown
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        player?.stop()
        thumbnailControlsView.mediaPlayer?.stop()
    }

    override fun onPause() {
        super.onPause()
        // Removed on pause and re-added on resume, so loadFrames runs only while the fragment is
        // in the foreground.
        thumbnailControlsView.viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
        thumbnailControlsView.mediaPlayer?.pause()
    }

    override fun onResume() {
        super.onResume()
        thumbnailControlsView.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
    }

    override fun startPlayback(startPosition: Int) {
        super.startPlayback(startPosition)
        player?.fadeEnabled = false
        val controlsView = rootView?.findViewById<ThumbnailControlsView>(R.id.view_thumbnail_control)
        // Reads the duration straight from the file in milliseconds; a null value, or a
        // RuntimeException (which is logged), leaves time at 0, and the retriever is released on
        // every path.
        val URL = project!!.videoDbEntity!!.getFullFileName()
        val file = File(URL)
        val mediaMetadataRetriever = MediaMetadataRetriever()
        var time: Long = 0
        try {
            mediaMetadataRetriever.setDataSource(file.path)
            val duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            time = duration?.toLong() ?: 0
        } catch (e: RuntimeException) {
            Logger.log(Log.ERROR, "getVideoDuration", e.message)
        } finally {
            mediaMetadataRetriever.release()
        }
        videoDuration = time.toInt()
        if (controlsView != null) {
            val listener = player?.let { PlaybackListener(it) }
            playbackListener = listener
            controlsView.setStateListener(WeakReference(listener))
        }
        if (viewModel.trimStart == 0 && viewModel.trimEnd == 0) {
            viewModel.trimEnd = videoDuration!!
            viewModel.trimStart = 0
        }
        projectViewModel.project.value?.let {
            thumbnailControlsView.setProject(it)
            val orientation = requireActivity().resources.configuration.orientation
            viewModel.setProject(it, orientation)
        }
        // A positive TrimViewport.originY is taken as the trim end; otherwise the stored video
        // duration is used, or 0 if it is missing.
        val from = TrimViewport.originX
        val to = if (TrimViewport.originY > 0) {
            TrimViewport.originY
        } else {
            viewModel.project?.videoDbEntity?.duration?.toInt() ?: 0
        }
        viewModel.trimStart = from
        viewModel.trimEnd = to
        viewModel.portraitFramesReady = false
        viewModel.landscapeFramesReady = false
        viewModel.regenerateFrames(resources.configuration.orientation)

        thumbnailControlsView.startOffset = from
        thumbnailControlsView.endOffset = to
        val recentMode = TrimViewport.selectedMode
        var position = recentMode
        // A remembered position outside the trim range is replaced by its midpoint, e.g. trimStart
        // 1000, trimEnd 5000 and selectedMode 7000 give 3000.
        if (viewModel.trimStart > recentMode || viewModel.trimEnd < recentMode) {
            position = (viewModel.trimStart + viewModel.trimEnd) / 2
        }
        // Only filled when empty, so a time already held by the view model survives later
        // startPlayback calls.
        if (viewModel.thumbnailTime == null) {
            viewModel.thumbnailTime = position
        }
        viewModel.thumbnailTime?.let {
            // The player is moved to the chosen thumbnail time before resetPlayback.
            player?.lastPosition = it.toInt()
            player?.resetPlayback()
        }
    }

    private val globalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            val orientation = requireActivity().resources.configuration.orientation
            // Runs on every global layout pass, so loadFrames may be called many times with the
            // strip's current frame count, frame width and height.
            viewModel.loadFrames(thumbnailControlsView.framesNum, thumbnailControlsView.frameWidth, thumbnailControlsView.height, orientation)
        }
    }

    override fun onVideoPrepared() {
        super.onVideoPrepared()
        player?.resetPlayback()
    }

    override fun onProgress(mediaPlayer: FadingMediaPlayer, position: Int, fromUser: Boolean) {
        super.onProgress(mediaPlayer, position, fromUser)
        // Every progress report becomes the current thumbnail time, including positions reached by
        // normal playback.
        viewModel.thumbnailTime = position
        // Reaching trimEnd while playing pauses and resets the player, so playback does not run
        // past the trim range.
        if (position >= viewModel.trimEnd && mediaPlayer!!.isPlaying) {
            mediaPlayer.pause()
            mediaPlayer.resetPlayback()
        }
    }

    override fun onPaused() {
        // Does not call the base implementation; a pause only locks the project controls.
        projectViewModel.controlsLocked = true
    }

    override fun onPlayingChanged(mediaPlayer: FadingMediaPlayer, playing: Boolean) {
        super.onPlayingChanged(mediaPlayer, playing)
        // In both branches the thumbnail time and the strip are moved to the player position;
        // starting also starts the strip's own media player, while stopping pauses the strip.
        if (playing) {
            val currentPosition = player?.getCurrentPosition() ?: 0
            viewModel.thumbnailTime = currentPosition
            thumbnailControlsView.seekTo(currentPosition)
            thumbnailControlsView.mediaPlayer?.start()
        } else {
            thumbnailControlsView.pause()
            val currentPosition = player?.getCurrentPosition() ?: 0
            viewModel.thumbnailTime = currentPosition
            thumbnailControlsView.seekTo(currentPosition)
        }
    }

    override fun getScaleMode(): Int {
        // Tablets get one scale mode unless in landscape; every other case gets the other mode.
        return if (isTablet && resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            4
        } else {
            19
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Orientation is read once here, so each observer forwards frames only when they match the
        // orientation the view was created in.
        val orientation = resources.configuration.orientation
        viewModel.portraitFrames.observe(viewLifecycleOwner, Observer<Array<Bitmap>> { frames ->
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                thumbnailControlsView.setFrameBitmaps(frames)
            }
        })
        viewModel.landscapeFrames.observe(viewLifecycleOwner, Observer<Array<Bitmap>> { frames ->
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                thumbnailControlsView.setFrameBitmaps(frames)
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewDestroyed() {
    }

    companion object {
        @JvmField val TAG: String = ThumbnailVideoFragment::class.java.name
    }

}

/*
 * Lets the user pick a start and end point in a project's video, plays that range, and hands the
 * chosen range back to the host activity. The trim bounds live in viewModel3 as milliseconds.
 * TrimViewport.originX and originY hold the range last applied with applyTrimAndClose, and
 * onResume and the back button read them. Control flow starts in onCreateView, which wires up the
 * views and loads the project. The project observer then calls tryStartPlayback. startPlayback
 * reads the video length and registers the range and state listeners, and onVideoPrepared then
 * moves the range handles to the stored bounds.
 */
package app.trim

import android.content.res.Configuration
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import app.ui.project.VideoPlayerFragment
import com.melvofen.android.R
import com.melvofen.android.db.greendao.ProjectDbEntity
import com.melvofen.android.utils.Logger
import com.melvofen.android.video.player.slides.SlidesPreviewView
import com.melvofen.android.video.trim.EditProjectActivity
import com.melvofen.android.video.trim.TrimControlsView
import playback.FadingMediaPlayer
import playback.PlaybackListener
import java.io.File
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

class TrimVideoFragment: VideoPlayerFragment(), TrimSelectionListener{
    /**
     * Holds trimStart and trimEnd in milliseconds; onProgress compares them with player positions
     * and onRangeChanged keeps them in step with the handles.
     */
    val viewModel3: EditProjectViewModel by viewModels()
    private var rootView: View? = null
    private lateinit var trimControlsView: TrimControlsView
    /**
     * Added in onResume and removed in onPause, so frame thumbnails are requested only while the
     * fragment is resumed, on every layout pass of the trim control.
     */
    val layoutListener: ViewTreeObserver.OnGlobalLayoutListener
    /**
     * Length in milliseconds from the file's metadata, or 0 when it cannot be read.
     */
    private var videoDuration:Int? = null
    /**
     * Item order is fixed: index 0 is the "don't save" text, index 1 the "save" text, as
     * ConfirmExitListener receives them.
     */
    private var saveChoices: Array<String>? = null
    /**
     * The trim control gets only a WeakReference to the PlaybackListener, so this field keeps the
     * listener alive while the fragment exists.
     */
    private var playbackListener: PlaybackListener? = null

    init {
        this.layoutListener = (object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                var _this = this@TrimVideoFragment
                val orientation = requireActivity().getResources().getConfiguration().orientation
                // Frame count, frame width and control height come from the measured trim control,
                // so each layout pass requests thumbnails sized to the current layout and
                // orientation.
                _this.viewModel3.loadFrames(_this.trimControlsView.framesNum,
                        _this.trimControlsView.frameWidth,
                        _this.trimControlsView.height,
                        orientation)
            }
        })
    }

    override fun getScaleMode(): Int {
        // Orientation value 2 is Configuration.ORIENTATION_LANDSCAPE, so the first mode is used
        // only on tablets that are not in landscape.
        return if ((isTablet && (this.getResources().getConfiguration().orientation != 2))) 4 else 19
    }

    override fun startPlayback(position: Int) {
        super.startPlayback(position)
        player?.fadeEnabled = false
        var trimControls: TrimControlsView? = this.rootView?.findViewById<TrimControlsView>(R.id.view_trim_control)

        var durationMs: Long = 0
        var VidProj = project
        // The project must already be loaded, because the !! throws otherwise.
        var videopath:String = VidProj!!.getVideoDbEntity().fullFileName
        var file = File(videopath)
        var rtrvr = MediaMetadataRetriever()

        try{
            rtrvr.setDataSource(file.getPath())
            var time = rtrvr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            // METADATA_KEY_DURATION is a millisecond string; a null result gives 0.
            durationMs = time?.toLong() ?: 0
        }
        catch(e: java.lang.RuntimeException){
            Logger.log(Log.ERROR, "getVideoDuration", e.message)
        }
        finally{
            // Releases the retriever whether reading succeeded or threw.
            rtrvr.release()
        }
        videoDuration = durationMs.toInt()

        // A weak reference, so the control does not keep the fragment alive.
        trimControls?.setRangeListener(WeakReference(this))
        if (trimControls != null) {
            var lstnr = PlaybackListener(player!!)
            playbackListener = lstnr
            trimControls.setStateListener(WeakReference(lstnr))
        }
        // No range chosen yet: select the whole video
        if(viewModel3.trimStart == 0 && viewModel3.trimEnd == 0) {
            // If the duration read failed, trimEnd stays 0 and this branch runs again on the next
            // start. For example, a 12000 ms video gives the range 0..12000.
            viewModel3.trimEnd = videoDuration!!
            viewModel3.trimStart = 0
        }else{
            onRangeChanged(viewModel3.trimStart, viewModel3.trimEnd, false)
        }
        // Reads the project from projectViewModel and hands it to the trim control and to
        // viewModel3 with the current orientation.
        val project = projectViewModel.project.value
        if (project != null) {
            trimControlsView.setProjectDbEntity(project)
            val orientation = requireActivity().getResources().getConfiguration().orientation
            viewModel3.setProject(project, orientation)
        }
    }

    override fun onVideoPrepared() {
        super.onVideoPrepared()
        val check = player
        if (check != null) {
            check.resetPlayback()
        }
        // Playback resumes from the start of the range, not from the beginning of the video.
        player?.lastPosition = viewModel3.trimStart
        val progressBar: TrimControlsView = this.trimControlsView

        var laut = viewModel3.trimStart
        var raut = viewModel3.trimEnd
        // Move the range handles to the stored trim bounds
        var leftPadding: Int = ((progressBar.width - 2f * progressBar.borderWidth) * laut / progressBar.duration
                + progressBar.borderWidth - progressBar.borderWidth).roundToInt()
        // This is the mirror distance from the right edge. With the same numbers and end 7500, it
        // is 1000 − (720 + 20) − 20 = 240.
        var rightPadding: Int = (progressBar.width
                - ((progressBar.width - 2f * progressBar.borderWidth) * raut / progressBar.duration + progressBar.borderWidth)
                - progressBar.borderWidth).roundToInt()

        progressBar.leftControl.setPadding(leftPadding, 0, 0, 0)
        progressBar.rightControl.setPadding(0, 0, rightPadding, 0)
        // The range listener is this fragment, set in startPlayback, so this passes the stored
        // bounds back through onRangeChanged with fromLayout true.
        val reference = progressBar.rangeListener
        if (reference != null) {
            val get = reference.get()
            get?.onRangeChanged(laut, raut, true)
        }
    }

    fun updateSlidesMargin(configuration: Configuration) {
        var slidesMarginLayout: ViewGroup.LayoutParams = slidesPreviewContainer.getLayoutParams()
        // The cast throws unless the container sits in a layout that gives margin parameters.
        var layoutParams: ViewGroup.MarginLayoutParams = slidesMarginLayout as ViewGroup.MarginLayoutParams
        if (isTablet && (configuration.orientation == 2)) {
            layoutParams.rightMargin = resources.getDimensionPixelSize(R.dimen.slides_preview_margin_right_for_tablets_in_landscape)
        } else {
            layoutParams.rightMargin = 0
        }
        // Needed so that the new margin takes effect.
        slidesPreviewContainer.requestLayout()
    }

    override fun onProgress(playbackEntity: FadingMediaPlayer, position: Int, fromSeek: Boolean) {
        super.onProgress(playbackEntity, position, fromSeek)
        // Stop playback at the end of the selected range
        if (position >= viewModel3.trimEnd && playbackEntity.isPlaying()) {
            playbackEntity.pause()
            playbackEntity.resetPlayback()
        }
    }

    /**
     * Works out which handle moved by comparing with the stored bounds. If only the end moved, it
     * seeks to the new end. If only the start moved, it seeks there and makes it the resume point.
     * If both moved, it stores both, resumes from the start and shows the end frame. If neither
     * moved, nothing happens.
     */
    override fun onRangeChanged(laut: Int, raut: Int, fromLayout: Boolean) {
        if (viewModel3.trimStart == laut && viewModel3.trimEnd != raut) {
            viewModel3.trimEnd = raut
            player?.seekTo(raut)
        } else if (viewModel3.trimEnd == raut && viewModel3.trimStart != laut) {
            viewModel3.trimStart = laut
            player?.seekTo(laut)
            player?.lastPosition = laut
        } else if (viewModel3.trimStart != laut && viewModel3.trimEnd != raut) {
            viewModel3.trimStart = laut
            viewModel3.trimEnd = raut
            player?.lastPosition = laut
            player?.seekTo(raut)
        }
    }

    override fun onPaused() {
        // Any pause reported by the player locks the project controls.
        projectViewModel.controlsLocked = true
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Margins are updated before the base class handles the new configuration.
        updateSlidesMargin(newConfig)
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        this.rootView = inflater.inflate(R.layout.fragment_trim_video, container, false)
        saveChoices = arrayOf<String>(getString(R.string.don_not_save), getString(R.string.save))
        this.videoTexture = rootView!!.findViewById<View>(R.id.video_surface) as TextureView
        videoTexture.surfaceTextureListener = (surfaceListener)
        this.playButton = rootView!!.findViewById(R.id.button_pause)
        playButton.setOnClickListener(this)
        val imageView = rootView!!.findViewById<View>(R.id.back_trim_video) as ImageView
        imageView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
            val origX = TrimViewport.originX
            val origY = TrimViewport.originY

            // Leaves at once if the range equals the last applied one. Otherwise it asks whether
            // to discard the changes, and ConfirmExitListener handles the chosen item.
            if(viewModel3.trimStart == origX && viewModel3.trimEnd == origY){
                requireActivity().getSupportFragmentManager().popBackStack()
            }else{
                val builder = AlertDialog.Builder(this@TrimVideoFragment.requireActivity())
                        .setTitle(R.string.go_back_without_saving)
                builder.setItems(this@TrimVideoFragment.saveChoices, ConfirmExitListener(this@TrimVideoFragment))
                builder.create()
                builder.show()
            }
            }
        })

        (rootView!!.findViewById<View>(R.id.apply_trim_video) as TextView).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                TrimVideoFragment.applyTrimAndClose(this@TrimVideoFragment)
            }
        })
        this.slidesPreview = rootView!!.findViewById<View>(R.id.container_slides_preview) as SlidesPreviewView
        this.slidesPreviewContainer = rootView!!.findViewById<View>(R.id.image_container)
        this.trimControlsView = rootView!!.findViewById<TrimControlsView>(R.id.view_trim_control)
        // Touches on the video go to the player, and are consumed only while a player exists.
        videoTexture.setOnTouchListener(View.OnTouchListener { _, event ->
            val touchPlayer = player
            if (touchPlayer != null) {
                touchPlayer.onTouch(event)
                true
            } else {
                false
            }
        })
        // The base class's progress bar is the trim control itself.
        this.progressBar = this.trimControlsView
        // A missing or non-positive project id is a hard error.
        var projectId = arguments?.getLong(VideoPlayerFragment.EXTRA_PROJECT_ID_KEY) ?: 0L
        if (projectId <= 0L)
            throw AssertionError("VideoPlayerActivity expects projectId passed, but not found.")

        projectViewModel.loadProject(projectId)

        // Every new project value restarts playback from position 0.
        projectViewModel.project.observe(viewLifecycleOwner, Observer<ProjectDbEntity> {
            tryStartPlayback(0)
        })

        // Enabled with an empty body, so system back presses are swallowed while the view exists;
        // only the on-screen back button leaves the screen.
        val trimVideoBackPress: OnBackPressedCallback = object : OnBackPressedCallback(true){
            override fun handleOnBackPressed() {
            }
        }
        requireActivity().getOnBackPressedDispatcher().addCallback(viewLifecycleOwner, trimVideoBackPress)
        return rootView!!
    }

    override fun onPause() {
        super.onPause()
        this.trimControlsView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener)
    }

    override fun onResume() {
        super.onResume()
        // Overwrites any unapplied edits with the last applied range each time the fragment
        // resumes.
        viewModel3.trimStart = TrimViewport.originX
        viewModel3.trimEnd = TrimViewport.originY
        this.trimControlsView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        this.updateSlidesMargin(this.getResources().getConfiguration())

        // Orientation is captured once, when the view is created; 1 is portrait and 2 is
        // landscape, so only the matching frame set is drawn.
        val orientation = this.getResources().getConfiguration().orientation
        this.viewModel3.portraitFrames.observe(getViewLifecycleOwner(), Observer<Array<Bitmap>> { bitmaps ->
            if (orientation == 1) {
                trimControlsView.applyFrameBitmaps(bitmaps)
            }
        })
        this.viewModel3.landscapeFrames.observe(getViewLifecycleOwner(), Observer<Array<Bitmap>> { bitmaps ->
            if (orientation == 2) {
                trimControlsView.applyFrameBitmaps(bitmaps)
            }
        })
    }

    override fun onDismiss() {
        val check = player
        // Pauses only if the player exists and is playing.
        if (check != null && check.isPlaying()) {
            player?.pause()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        @JvmField val TAG4: String = TrimVideoFragment::class.java.getName()

        /**
         * Saves the current range as the last applied one. If the host is EditProjectActivity, it
         * copies the range into the activity's view model and marks both frame sets as not ready
         * before regenerating them for the current orientation. It then sets the video controls'
         * offsets and seeks the activity player to the start. It pops the back stack whatever the
         * host type.
         */
        @JvmStatic fun applyTrimAndClose(fragment: TrimVideoFragment) {
            var viewModel = fragment.viewModel3
            val x = viewModel.trimStart
            val y = viewModel.trimEnd
            TrimViewport.originX = x
            TrimViewport.originY = y
            val activity = fragment.requireActivity() as? EditProjectActivity
            if (activity != null) {
                val start = TrimViewport.originX
                val end = TrimViewport.originY
                activity.viewModel.trimStart = start
                activity.viewModel.trimEnd = end
                val editViewModel = activity.viewModel
                val resources = activity.getResources()
                val orientation = resources.getConfiguration().orientation
                editViewModel.portraitFramesReady = false
                editViewModel.landscapeFramesReady = false
                editViewModel.regenerateFrames(orientation)
                val controlsView = activity.videoControls
                controlsView.startOffset = start
                controlsView.endOffset = end
                val activityPlayer = activity.player
                activityPlayer?.lastPosition = start
                activityPlayer?.seekTo(start)
            }
            val hostActivity = fragment.requireActivity()
            hostActivity.supportFragmentManager.popBackStack()
        }
    }
}

/*
 * Lets the user edit a recorded project's title, intention, tags, session mode, thumbnail and trim
 * range, and then either saves the metadata directly or hands a trim request to a background
 * worker. The activity builds on VideoPlayerActivity2 for playback and keeps its editable state in
 * EditProjectViewModel, so that the state survives recreation. LiveData observers registered in
 * onPostCreate drive the UI from the view model. They react to frames, save state, loading,
 * errors, tags and modes. Click listeners set in onCreate call back into the public methods here.
 * A save ends in the library screen for new projects, and otherwise in the player, the main screen
 * or a plain finish.
 */
package com.melvofen.android.video.trim

import android.app.AlertDialog
import android.content.Intent
import android.content.res.Configuration
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.os.Message
import android.text.Editable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.melvofen.android.R
import com.melvofen.android.MelvofenCapture
import com.melvofen.android.db.greendao.ProjectDbEntity
import com.melvofen.android.ui.activity.MainActivity
import com.melvofen.android.ui.tabbar.MelvofenTabBarItemType
import com.melvofen.android.upload.UploadManager
import com.melvofen.android.utils.Logger
import com.melvofen.android.utils.MediaUtils
import com.melvofen.android.utils.NetworkUtils
import com.melvofen.android.utils.VolumeController
import com.melvofen.android.video.VideoControlsView
import com.melvofen.android.video.player.VideoPlayerActivity
import com.melvofen.android.video.player.slides.SlidesPreviewView
import app.login.AccountHelper
import app.api.callback.EditProjectCallback
import app.api.callback.MelvofenCloudApiHelper
import app.dialog2.ConfirmDialogFragment
import app.dialog2.ConfirmDialogFragment.StringDescriptor
import androidx.core.view.isGone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import playback.FadingMediaPlayer
import playback.PlaybackListener
import projectinfo.ProjectInfoTypeNames
import app.data.ProjectRepository
import app.trim.FinishClickListener
import app.trim.DeleteClickListener
import app.trim.TrimButtonListener
import app.trim.EditProjectViewModel
import app.trim.EditState
import trim.IntentionInfoClickListener
import app.dialog2.ProgressDialogFragment
import app.trim.ZoomCycleClickListener
import app.trim.TagLabelFormatter
import app.trim.Tag
import app.trim.ShowModeDialogClickListener
import trim.TagsInfoClickListener
import app.trim.ShowPreviewFragmentClickListener
import app.trim.ShowEditFragmentClickListener
import app.trim.TrimSelectionListener
import app.trim.TrimRequest
import app.trim.TrimViewport
import app.trim.TrimWorker
import app.ui.project.PlaybackControl
import app.ui.project.ProjectInfoDialog
import app.ui.project.VideoPlayerActivity2
import java.io.File
import java.lang.ref.WeakReference

/**
 * Receives trim range callbacks from the video controls through a weak reference registered in
 * startPlayback.
 */
class EditProjectActivity : VideoPlayerActivity2(), TrimSelectionListener {

    /**
     * Created lazily on the application context, so it does not hold the activity; it is read for
     * the speaker icon on resume and after volume keys.
     */
    val volumeController by lazy { VolumeController(applicationContext) }
    val delayMs = 3000

    val viewModel by viewModels<EditProjectViewModel>()
    /**
     * Stays null until startPlayback reads the file's metadata; isTrimChanged treats null as "no
     * trim".
     */
    private var videoDurationMs: Int? = null
    /**
     * One progress dialog instance is reused for every trim run and dismissed on ReadyState or
     * IdleState.
     */
    private val progressDialog by lazy { ProgressDialogFragment() }

    private val titleText by lazy { findViewById<TextView>(R.id.title_edit_project) }
    private val deleteButton by lazy { findViewById<TextView>(R.id.delete_btn_edit_project) }
    private val cancelButton by lazy { findViewById<TextView>(R.id.cancel_btn_edit_project) }
    private val doneButton by lazy { findViewById<TextView>(R.id.done_btn_edit_project) }
    private val addTagLayout by lazy { findViewById<ConstraintLayout>(R.id.cl_add_tag) }
    private val tagsText by lazy { findViewById<TextView>(R.id.edit_add_tag) }
    private val tagRequirementText by lazy { findViewById<TextView>(R.id.text_tag_requirement) }
    private val titleRequirementText by lazy { findViewById<TextView>(R.id.text_title_requirement) }
    val titleEdit by lazy { findViewById<EditText>(R.id.edit_title) }
    private val videoSurface by lazy { findViewById<TextureView>(R.id.video_surface) }
    val videoControls by lazy { findViewById<VideoControlsView>(R.id.view_video_control) }
    private val progressLoader by lazy { findViewById<ProgressBar>(R.id.progress_loader) }
    private val intentionEdit by lazy { findViewById<EditText>(R.id.edit_intention) }
    private val speakerImage by lazy { findViewById<ImageView>(R.id.speaker_img) }
    private val intentionInfoText by lazy { findViewById<TextView>(R.id.text_edit_intention_info) }
    private val tagsInfoText by lazy { findViewById<TextView>(R.id.text_add_tags_info) }
    private val trimVideoButton by lazy { findViewById<FrameLayout>(R.id.trim_video_btn) }
    private val selectThumbnailButton by lazy { findViewById<FrameLayout>(R.id.select_thumbnail_btn) }
    private val videoSurfaceGroup by lazy { findViewById<RelativeLayout>(R.id.video_surface_group) }
    private val videoSurfaceGroupLayout by lazy { findViewById<ConstraintLayout>(R.id.video_surface_group_cl) }
    private val slidesPreview by lazy { findViewById<SlidesPreviewView>(R.id.container_slides_preview) }

    private val modeLayout by lazy { findViewById<ConstraintLayout>(R.id.cl_mode) }
    private val modeGroup by lazy { findViewById<RadioGroup>(R.id.rg_mode) }
    private val mode1Button by lazy { findViewById<RadioButton>(R.id.rb_mode_1) }
    private val mode2Button by lazy { findViewById<RadioButton>(R.id.rb_mode_2) }
    private val mode3Button by lazy { findViewById<RadioButton>(R.id.rb_mode_3) }
    /**
     * The latest mode map from the view model, kept so updateModeButtons can match entries to
     * buttons by index.
     */
    private var sessionOptions: Map<String, String>? = null
    /**
     * Held as a field because the controls keep it only through a WeakReference; without this
     * strong reference it could be collected.
     */
    private var playbackListener: PlaybackListener? = null

    /**
     * Picks one scale mode for a tablet that is not in landscape, and the other value in every
     * other case.
     */
    override val scaleMode: Int get() {
        return if (isTablet &&
            resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            4
        } else {
            19
        }
    }

    /**
     * Reads the video duration and sets up the trim controls.
     */
    override fun startPlayback(position: Int) {
        super.startPlayback(position)
        player?.isLooping = false
        // project is assumed non-null here, since playback starts only after a project has been
        // loaded.
        val videoFile = File(project!!.videoDbEntity.fullFileName)
        // The retriever is released in the finally block even when setDataSource or the parse
        // fails; in that case duration stays 0.
        val retriever = MediaMetadataRetriever()
        var duration: Long
        try {
            duration = 0L
            try {
                retriever.setDataSource(videoFile.path)
                val durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                if (durationText != null) {
                    duration = durationText.toLong()
                }
            } catch (e: RuntimeException) {
                Logger.log(Log.ERROR, "getVideoDuration", e.message)
            }
        } finally {
            retriever.release()
        }
        // A missing METADATA_KEY_DURATION or a parse failure leaves the duration at 0 ms.
        videoDurationMs = duration.toInt()

        // The controls receive the stored trim offsets before the default range below is applied.
        with(videoControls) {
            startOffset = viewModel.trimStart
            endOffset = viewModel.trimEnd
            // Weak references keep the controls from holding this activity or the listener alive
            // past their lifetimes.
            rangeListener = WeakReference(this@EditProjectActivity)
            playbackListener = player?.let { PlaybackListener(it) }
            stateListener = WeakReference(playbackListener)
        }

        // A range of 0..0 means no trim has been chosen yet, so it is widened to the whole clip;
        // for example, a 12000 ms video gives 0..12000.
        if (viewModel.trimStart == 0 && viewModel.trimEnd == 0) {
            viewModel.trimEnd = videoDurationMs!!
            viewModel.trimStart = 0
        }
    }

    override fun createProgressBar(): PlaybackControl = videoControls

    /**
     * Hands the project to the controls and the view model before the superclass handles the load;
     * a null project skips both.
     */
    override fun onProjectLoaded(project: ProjectDbEntity?) {
        project?.let {
            videoControls.setProjectDbEntity(it)
            viewModel.setProject(it, resources.configuration.orientation)
        }
        super.onProjectLoaded(project)
    }

    /**
     * Seeks the player once the video is prepared.
     */
    override fun onVideoPrepared() {
        // Playback is reset after the superclass has finished its own prepare handling.
        super.onVideoPrepared()
        player?.resetPlayback()
    }

    /**
     * Saves the project's name, thumbnail and intention.
     */
    fun saveProject() {
        // Writes the title, thumbnail and intention into the entity, persists it, then either
        // opens the library or finishes, possibly after a remote rename.
        Logger.log(Log.DEBUG, TAG2, "rename project")

        // A blank or whitespace-only title leaves the existing name untouched.
        with(getTrimmedName()) {
            if (this != null) project?.name = this
        }

        // The thumbnail position chosen in the trim viewport serves as the frame time; it is also
        // stored as the thumb time below.
        val timeInMillis = TrimViewport.selectedMode.toLong()

        Logger.log(Log.DEBUG, TAG2, "change thumbnail project")
        // The frame is taken from the view model's copy of the project path; a missing path leaves
        // the thumbnail unchanged.
        val videoData = viewModel.project?.videoDbEntity?.fullFileName?.let { path ->
            val videoFile = File(path)
            // An unknown duration falls back to 0 for the frame extraction.
            val videoDuration = project?.videoDbEntity?.duration ?: 0L
            val frameBitmap = MediaUtils.extractVideoFrame(videoFile, videoDuration, timeInMillis)
            // The frame is scaled to fit within 500 by 500 pixels and then encoded as PNG bytes
            // for storage.
            val scaledBitmap = MediaUtils.scaleBitmap(frameBitmap, 500, 500)
            MediaUtils.bitmapToPngBytes(scaledBitmap, false)
        }

        if (videoData != null) {
            project?.setThumbData(videoData)
        }

        // An intention is written only for a new project and only when the field is not empty.
        val projectIntention = if (viewModel.isNewProject && intentionEdit.text.isNotEmpty()) {
            intentionEdit.text.toString()
        } else {
            null
        }

        if (projectIntention != null) {
            project?.intention = projectIntention
        }
        project?.setThumbTime(TrimViewport.selectedMode.toLong())
        // This local copy lets the null check smart-cast the mutable property for the persistence
        // calls.
        val project = project
        if (project != null) {
            // The row is updated in the database first; then the in-memory copy is replaced and
            // published, so listeners see the saved values.
            ProjectRepository.daoSession.projectDbEntityDao.update(project)
            ProjectRepository.dataKeeper.replaceProject(project)
            ProjectRepository.dataKeeper.publish()

            // New projects go straight to the library; existing ones may need the server copy
            // renamed first.
            if (viewModel.isNewProject) {
                openLibrary()
            } else {
                val title = getTrimmedName() ?: ""
                val context = MelvofenCapture.getInstance().applicationContext
                val isOnline = NetworkUtils.isConnected(context)

                // With no network, or a project that was never uploaded (no remoteId), the save
                // counts as finished, and the isSaved observer closes the screen.
                if (!isOnline || viewModel.project?.remoteId == null) {
                    viewModel.isSaved.value = true
                } else {
                    // The loader is shown while the rename request runs; its callback wraps the
                    // view model to report the result.
                    viewModel.isLoading.value = true
                    viewModel.project?.remoteId?.let { projectId ->
                        AccountHelper.INSTANCE.session.token?.let { token ->
                            MelvofenCloudApiHelper.createApi(MelvofenCapture.getInstance(), token)
                                .renameProject(projectId, title)
                                .enqueue(EditProjectCallback(app.trim.EditProjectCallback(viewModel)))
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts the upload if it is enabled and opens the library.
     */
    private fun openLibrary() {
        // The project is queued for upload only when auto upload is on for the session.
        if (AccountHelper.INSTANCE.session.isAutoUploadEnabled) {
            UploadManager.enqueueProject(project?.id)
        }

        val item = MelvofenTabBarItemType.ITEM_LIBRARY
        val intent = Intent(this, MainActivity::class.java).apply {
            // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity on the stack; the extra
            // carries the library tab's ordinal.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            putExtra("EXTRA_START_ITEM", item.ordinal)
        }
        startActivity(intent)
        finish()
    }

    /**
     * Returns the title without outer whitespace, or null when nothing is left; for example, "
     * Trip " gives "Trip" and "   " gives null.
     */
    private fun getTrimmedName(): String? {
        val trimmedName = titleEdit.text.toString().trim()
        return if (trimmedName.isEmpty()) null else trimmedName
    }

    /**
     * Checks if video trimming took place.
     */
    fun isTrimChanged(): Boolean {
        // True only once the duration is known and the range differs from the full clip; with a
        // 12000 ms clip, 0..12000 gives false and 0..9000 gives true.
        return videoDurationMs != null &&
            (viewModel.trimStart != 0 || viewModel.trimEnd != videoDurationMs)
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        val action = event?.action
        val keyCode = event?.keyCode
        // Volume key-down events skip the superclass dispatch and are reported as unhandled; only
        // the speaker icon refresh is scheduled here.
        return if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && action == KeyEvent.ACTION_DOWN ||
            keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && action == KeyEvent.ACTION_DOWN) {

            startSpeakerImageUpdate()
            false
        } else {
            super.dispatchKeyEvent(event)
        }
    }

    override fun onProgress(player: FadingMediaPlayer, percent: Int, isPlaying: Boolean) {
        super.onProgress(player, percent, isPlaying)
        // When the reported progress reaches viewModel.trimEnd during playback, the player pauses
        // and resets, so preview stops at the trim end.
        if (percent >= viewModel.trimEnd && player.isPlaying) {
            player.pause()
            player.resetPlayback()
        }
    }

    private fun startSpeakerImageUpdate() {
        // Runs on the main thread after 100 ms, so the volume is read after the key press has been
        // applied.
        lifecycleScope.launch(Dispatchers.Main) {
            delay(100L)
            setSpeakerVolumeIcon(volumeController.volumePercent)
        }
    }

    /**
     * Maps a volume percent to one of four icons; for example, 0 or less gives vol0, 20 gives
     * vol1, 50 gives vol2 and 67 or more gives vol3.
     */
    fun setSpeakerVolumeIcon(volume: Int) {
        speakerImage.setImageDrawable(ContextCompat.getDrawable(this, when {
            volume <= 0 -> {
                R.drawable.ic_speaker_edit_vol0
            }
            volume in 1..33 -> {
                R.drawable.ic_speaker_edit_vol1
            }
            volume in 34..66 -> {
                R.drawable.ic_speaker_edit_vol2
            }
            else -> R.drawable.ic_speaker_edit_vol3
        }))
    }

    /**
     * Switches the tag field's background to the warning style and shows the requirement text, or
     * reverses both.
     */
    fun setTagWarningVisible(visible: Boolean) {
        val backgroundResId = if (visible) R.drawable.bg_video_edit_text_warn else R.drawable.bg_video_edit_text
        tagsText.setBackgroundResource(backgroundResId)

        tagRequirementText.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Same as setTagWarningVisible, but for the title field and its requirement text.
     */
    fun setTitleWarningVisible(visible: Boolean) {
        val backgroundResId = if (visible) R.drawable.bg_video_edit_text_warn else R.drawable.bg_video_edit_text
        titleEdit.setBackgroundResource(backgroundResId)

        titleRequirementText.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Reuses a dialog already in the fragment manager or creates one, then passes the info type by
     * its name under the string-resource key.
     */
    fun showProjectInfo(type: Int) {
        var dialog = ProjectInfoDialog.find(supportFragmentManager)
        if (dialog == null) {
            dialog = ProjectInfoDialog()
        }
        val bundle = Bundle()
        bundle.putString(getString(R.string.project_info_type_key), ProjectInfoTypeNames.nameOf(type))
        dialog.arguments = bundle
        val fragmentManager = supportFragmentManager
        val shownDialog = ProjectInfoDialog.find(fragmentManager)
        // The dialog is shown only when none is found, or when the one found has no Dialog yet,
        // which avoids stacking duplicates.
        if (shownDialog == null || shownDialog.dialog == null) {
            dialog.show(fragmentManager, ProjectInfoDialog.TAG)
        }
    }

    /**
     * Range changes from the controls are not acted on here; trim values are read from the view
     * model.
     */
    override fun onRangeChanged(min: Int, max: Int, force: Boolean) {}

    override fun onDismiss() {}

    /**
     * TrimViewport holds static state, so it goes back to origin (0, 0) with no selected mode (-1)
     * before the next session uses it.
     */
    override fun finish() {
        // Reset trim settings.
        TrimViewport.originX = 0
        TrimViewport.originY = 0
        TrimViewport.selectedMode = -1

        super.finish()
    }

    /**
     * Tablets in landscape get a right margin from resources; every other case gets no right
     * margin. requestLayout applies the change.
     */
    private fun applySlidesMargin(configuration: Configuration) {
        val layoutParams = getSlidesPreviewContainer().layoutParams as ViewGroup.MarginLayoutParams
        if (isTablet && configuration.orientation
            == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams.rightMargin = resources.getDimensionPixelSize(
                R.dimen.slides_preview_margin_right_for_tablets_in_landscape)
        } else {
            layoutParams.rightMargin = 0
        }
        getSlidesPreviewContainer().requestLayout()
    }

    /**
     * The margin is reapplied on each configuration change the activity handles itself.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        applySlidesMargin(newConfig)
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_edit_project)

        // Both flags default to false when the intent or its extras are missing.
        viewModel.isNewProject = intent?.extras?.getBoolean(EXTRA_NEW_PROJECT, false) ?: false
        viewModel.isMc = intent?.extras?.getBoolean(EXTRA_MC, false) ?: false

        val isNewProject = viewModel.isNewProject
        // Existing projects get a different title and a cancel button; new projects get a delete
        // button instead.
        if (!isNewProject) {
            titleText.text = getString(R.string.title_edit_video_info)
        }
        cancelButton.visibility = if (!isNewProject) View.VISIBLE else View.GONE
        deleteButton.visibility = if (isNewProject) View.VISIBLE else View.GONE

        // The warnings start visible only when the view model requires a field and finds it
        // missing or too short.
        setTagWarningVisible(viewModel.isTagRequired && viewModel.isTagsMissing())
        setTitleWarningVisible(viewModel.isTitleRequired && viewModel.isTitleTooShort())

        deleteButton.setOnClickListener(DeleteClickListener(this))
        doneButton.setOnClickListener(TrimButtonListener(this))
        speakerImage.setOnClickListener(ZoomCycleClickListener(this))
        tagsInfoText.setOnClickListener(TagsInfoClickListener(this))
        intentionInfoText.setOnClickListener(IntentionInfoClickListener(this))
        trimVideoButton.setOnClickListener(ShowEditFragmentClickListener(this))
        selectThumbnailButton.setOnClickListener(ShowPreviewFragmentClickListener(this))
        tagsText.setOnClickListener(ShowModeDialogClickListener(this))
        cancelButton.setOnClickListener(FinishClickListener(this))
        // Each edit is mirrored into the view model; the title warning is cleared once the text
        // has at least 2 characters but is never shown again here.
        titleEdit.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                viewModel.titleText = s.toString()
                if (s.toString().length >= 2) {
                    setTitleWarningVisible(false)
                }
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        videoSurfaceGroup.clipToOutline = true
        slidesPreview.clipToOutline = true

        // In this mode the video preview, controls, trim and thumbnail buttons and the delete
        // button are hidden.
        if (viewModel.isMc) {
            videoSurfaceGroup.visibility = View.GONE
            videoControls.visibility = View.GONE
            trimVideoButton.visibility = View.GONE
            selectThumbnailButton.visibility = View.GONE
            videoSurfaceGroupLayout?.isGone = false
            deleteButton.visibility = View.GONE
        } else {
            // Runs on every global layout pass and asks the view model for frames sized to the
            // controls' current frame count, width and height.
            videoControls.viewTreeObserver.addOnGlobalLayoutListener {
                val orientation = resources.configuration.orientation

                viewModel.loadFrames(
                    videoControls.getFramesNum(),
                    videoControls.getFrameWidth(),
                    videoControls.getHeight(),
                    orientation)
            }
            // Touches go to the player once it exists; before that they are left unconsumed.
            videoSurface.setOnTouchListener { _, event ->
                if (player == null) {
                    false
                } else {
                    player?.onTouch(event)
                    true
                }
            }
        }

        // Each change is mirrored into the view model and refreshes which mode buttons may be
        // chosen.
        intentionEdit.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                viewModel.intentionText = s.toString()
                updateModeButtons(this@EditProjectActivity, s.toString())
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // The checked button's label is looked up among the mode values to find its key; the first
        // matching key wins, and no match leaves the selection as it was.
        modeGroup.setOnCheckedChangeListener { _, checkedId ->
            val selectedButton = findViewById<RadioButton>(checkedId)
            val selectedText = selectedButton.text

            val selectedKey = viewModel.modes.value?.filterValues { it == selectedText }?.keys?.firstOrNull()

            if (selectedKey != null) {
                viewModel.selectedMode = selectedKey
            }
        }
    }

    /**
     * Only new projects get the menu; its first item's title is tinted dark red across its whole
     * length. The method always returns true.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if (viewModel.isNewProject) {
            menuInflater.inflate(R.menu.menu_edit_project, menu)

            val item = menu?.getItem(0)
            val string = menu?.getItem(0)?.title.toString()
            val spannedString = SpannableString(string)
            spannedString.setSpan(ForegroundColorSpan(ContextCompat.getColor(this,
                R.color.text_color_dark_red)), 0, spannedString.length, 0)
            item?.title = spannedString
        }
        return true
    }

    /**
     * Non-empty input enables and checks only the button whose entry key is "session"; empty input
     * enables all buttons. Buttons match map entries by position.
     */
    private fun updateModeButtons(activity: EditProjectActivity, input: String) {
        val hasInput = input.isNotEmpty()
        val allButtons = listOf(
            activity.mode1Button,
            activity.mode2Button,
            activity.mode3Button
        )

        // Entries are walked in map order, the same order the modes observer uses to label the
        // buttons.
        activity.sessionOptions?.entries?.forEachIndexed { index, entry ->
            val button = allButtons[index]
            if (hasInput) {
                button.isEnabled = entry.key == "session"
            } else {
                button.isEnabled = true
            }
        }

        if (hasInput) {
            activity.sessionOptions?.entries?.forEachIndexed { index, entry ->
                if (entry.key == "session") {
                    allButtons[index].isChecked = true
                }
            }
        }
    }

    /**
     * The static low-battery flag is cleared and the player stopped before the superclass tears
     * down.
     */
    override fun onDestroy() {
        isLowBattery = false
        player?.stop()
        super.onDestroy()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        val configuration = resources.configuration
        applySlidesMargin(configuration)
        // The orientation is captured once here, so each frame observer forwards only bitmaps for
        // the orientation in effect at that point.
        val orientation = resources.configuration.orientation

        viewModel.portraitFrames.observe(this, Observer { frameBitmaps ->
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                videoControls.setFrameBitmaps(frameBitmaps)
            }
        })

        viewModel.landscapeFrames.observe(this, Observer { frameBitmaps ->
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                videoControls.setFrameBitmaps(frameBitmaps)
            }
        })

        // ReadyState ends a trim run; IdleState only dismisses the progress dialog.
        viewModel.saveState.observe(this, Observer { state ->
            when (state) {
                is EditState.ReadyState -> {
                    if (progressDialog.isAdded) {
                        progressDialog.dismissAllowingStateLoss()
                    }
                    if (viewModel.isNewProject) {
                        openLibrary()
                    } else {
                        // Ordinal 0 opens the player for the project with CLEAR_TOP, ordinal 1
                        // returns to MainActivity, and any other ordinal starts nothing before the
                        // activity finishes.
                        when (state.storingType.ordinal) {
                            0 -> {
                                val videoId = state.project.id
                                val intent = Intent(this, VideoPlayerActivity::class.java)
                                intent.putExtra(PROJECT_ID_EXTRA, videoId)
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                startActivity(intent)
                            }
                            1 -> {
                                val intent = Intent(this, MainActivity::class.java)
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                startActivity(intent)
                            }
                        }
                        // The finished worker is dropped from the view model before the activity
                        // closes.
                        viewModel.trimWorker = null
                        finish()
                    }
                }

                is EditState.IdleState -> {
                    if (progressDialog.isAdded) {
                        progressDialog.dismissAllowingStateLoss()
                    }
                }

                else -> {
                }
            }
        })

        viewModel.storingType.observe(this, Observer { trimMode ->
            if (trimMode != null) {
                // The request is cleared first, so a later redelivery of the same value does not
                // start a second trim; the null that this posts is ignored by the check above.
                viewModel.storingType.value = null
                // A changed title with an untouched range is saved directly; a trim worker is
                // still started afterwards if the project exists.
                if (titleEdit.text.toString() != project?.name && !isTrimChanged()) {
                    saveProject()
                }
                val currentProject = project
                if (currentProject != null) {
                    val newName = titleEdit.text.toString().trim()
                    val startMs = viewModel.trimStart
                    val endMs = viewModel.trimEnd

                    val trimWorker = TrimWorker(currentProject, viewModel)
                    viewModel.trimWorker = trimWorker
                    val handler = trimWorker.handler
                    // Message code 1 carries the trim request with the project, range, storing
                    // type and trimmed title to the worker's handler.
                    handler.sendMessage(
                        Message.obtain(handler, 1,
                            TrimRequest(trimWorker.project, startMs, endMs, trimMode, newName)))
                    showDialogSafely(progressDialog, ProgressDialogFragment.TAG)
                }
            }
        })

        // The inline loader is visible only while a remote rename is pending.
        viewModel.isLoading.observe(this, Observer { show ->
            progressLoader.setVisibility(if (show) View.VISIBLE else View.GONE)
        })

        // The flag is reset before acting, so the save completion is handled only once.
        viewModel.isSaved.observe(this, Observer  { isFinished ->
            if (isFinished) {
                viewModel.isSaved.value = false
                if (viewModel.isNewProject) {
                    openLibrary()
                } else {
                    finish()
                }
            }
        })

        // Server or loaded values fill the fields only until the user has edited them.
        viewModel.title.observe(this, Observer { title ->
            if (!viewModel.isTitleEdited) {
                titleEdit.setText(title)
            }
        })

        viewModel.intention.observe(this, Observer { intention ->
            if (!viewModel.isIntentionEdited) {
                intentionEdit.setText(intention)
            }
        })

        // Any non-empty message is shown in a cancelable error dialog with a single OK button.
        viewModel.errorMessage.observe(this, Observer { message ->
            if (!message.isNullOrEmpty()) {
                val title = StringDescriptor(R.string.error, null)
                val messageText = StringDescriptor(null, message)
                val positiveButton = StringDescriptor(R.string.ok, null)
                val dialog = ConfirmDialogFragment()
                val bundle = Bundle()
                bundle.putInt(ConfirmDialogFragment.EXTRA_DIALOG_ID, 0)
                bundle.putParcelable(ConfirmDialogFragment.EXTRA_TITLE, title)
                bundle.putParcelable(ConfirmDialogFragment.EXTRA_MESSAGE, messageText)
                bundle.putParcelable(ConfirmDialogFragment.EXTRA_NEGATIVE_BUTTON, null)
                bundle.putParcelable(ConfirmDialogFragment.EXTRA_POSITIVE_BUTTON, positiveButton)
                bundle.putBoolean(ConfirmDialogFragment.EXTRA_CANCELABLE, true)
                dialog.arguments = bundle
                dialog.showDialog(supportFragmentManager)
            }
        })

        // The field lists the checked tags joined by commas; the warning is hidden whenever the
        // tag list is non-empty, checked or not.
        viewModel.tagsData.observe(this, Observer { tags ->
            val selectedTags = tags.filter { it.isChecked }
            tagsText.text = selectedTags.joinToString(", ", transform = TagLabelFormatter.instance as (Tag) -> CharSequence)
            if (tags.isNotEmpty()) {
                setTagWarningVisible(false)
            }
        })

        // Empty options hide the mode section; otherwise each entry labels one button, and only
        // the button for the selected key is checked.
        viewModel.modes.observe(this, Observer { options ->
            sessionOptions = options
            modeLayout.visibility = if (options.isEmpty()) View.GONE else View.VISIBLE

            val buttons = listOf(mode1Button, mode2Button, mode3Button)
            options.entries.forEachIndexed { index, entry ->
                val button = buttons[index]
                button.visibility = View.VISIBLE
                button.text = entry.value
                button.isChecked = (entry.key == viewModel.selectedMode)
            }

            // Re-apply the session restriction for the current intention text.
            updateModeButtons(this, intentionEdit.text.toString())
        })

        // The view model can close the screen directly through this flag.
        viewModel.shouldClose.observe(this, Observer  { isFinished ->
            if (isFinished) {
                finish()
            }
        })

        // A null value leaves the add-tag section as it is.
        viewModel.isAddTagVisible.observe(this, Observer { isVisible ->
            if (isVisible != null) {
                addTagLayout.visibility = if (isVisible) View.VISIBLE else View.GONE
            }
        })

        // The flag is reset after the dialog is shown, so the error is not shown again on
        // redelivery.
        viewModel.showConnectionError.observe(this, Observer { shouldShowError ->
            if (shouldShowError) {
                val title = StringDescriptor(R.string.connection_error_title, null)
                val messageText = StringDescriptor(R.string.melvofen_requires_internet_connection, null)
                val positiveButton = StringDescriptor(R.string.ok, null)
                val dialog = ConfirmDialogFragment()
                val bundle = Bundle()
                bundle.putInt(ConfirmDialogFragment.EXTRA_DIALOG_ID, 0)
                bundle.putParcelable(ConfirmDialogFragment.EXTRA_TITLE, title)
                bundle.putParcelable(ConfirmDialogFragment.EXTRA_MESSAGE, messageText)
                bundle.putParcelable(ConfirmDialogFragment.EXTRA_NEGATIVE_BUTTON, null)
                bundle.putParcelable(ConfirmDialogFragment.EXTRA_POSITIVE_BUTTON, positiveButton)
                bundle.putBoolean(ConfirmDialogFragment.EXTRA_CANCELABLE, true)
                dialog.arguments = bundle
                dialog.showDialog(supportFragmentManager)

                viewModel.showConnectionError.value = false
            }
        })
    }

    /**
     * Back presses are consumed without effect; the screen is left through the cancel, done or
     * delete actions.
     */
    override fun onBackPressed() {

    }

    override fun onResume() {
        super.onResume()
        // The status bar is made opaque and then tinted with the trim toolbar color.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        val window: Window = getWindow()
        window.statusBarColor = ContextCompat.getColor(this, R.color.trim_toolbar_bg_color)
        // Restoring the texts fires the text watchers, which write the same values back to the
        // view model and refresh the mode buttons.
        titleEdit.setText(viewModel.titleText)
        intentionEdit.setText(viewModel.intentionText)
        setSpeakerVolumeIcon(volumeController.volumePercent)

        // A low-battery stop reported through the static flag is shown as a dialog with a single
        // OK button.
        if (isLowBattery) {
            AlertDialog.Builder(this)
                .setTitle(R.string.low_battery_stop)
                .setPositiveButton(R.string.ok) { dialog, id -> } .show()
        }

        // Playback resumes from the trim start rather than from wherever it stopped.
        player?.lastPosition = viewModel.trimStart
    }

    /**
     * Pauses only when playing; with no player, nothing happens.
     */
    fun pausePlayer() {
        player?.let {
            if (it.isPlaying) {
                it.pause()
            }
        }
    }

    companion object {
        /**
         * Shared across instances and cleared in onDestroy.
         */
        @JvmField var isLowBattery: Boolean = false
        @JvmField val TAG2: String = EditProjectActivity::class.java.name
        /**
         * Intent extra keys are prefixed with the class name, so they stay distinct from other
         * extras.
         */
        @JvmField val EXTRA_NEW_PROJECT: String = TAG2 + ".EXTRA_NEW_PROJECT"
        @JvmField val EXTRA_MC: String = TAG2 + ".EXTRA_MC"
    }
}

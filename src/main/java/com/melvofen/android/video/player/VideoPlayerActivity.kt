/*
 * Plays a project video and adds volume, slide and display handling on top of the shared player
 * base class. Once the project is loaded and a presentation display is attached, a slide deck
 * fragment is added. Each later slide change is passed to the shared selection view model.
 * Whenever the player shows or hides its controls, the progress bar, close button, deck and slide
 * preview follow. The speaker button steps through four volume levels, and the icon is refreshed
 * on resume and shortly after a hardware volume key.
 */
package com.melvofen.android.video.player

import android.content.res.Configuration
import android.hardware.display.DisplayManager
import android.media.MediaPlayer
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.capture.slides.SelectionViewModel
import app.capture.slides.SlidesDeckFragment
import app.ui.project.PlaybackControl
import app.ui.project.TimeFormatter
import app.ui.project.VideoPlayerActivity2
import com.melvofen.android.R
import com.melvofen.android.db.greendao.ProjectDbEntity
import com.melvofen.android.utils.VolumeController
import slide.Slide
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import playback.FadingMediaPlayer
import playback.FadingSeekBarListener
import java.io.File

class VideoPlayerActivity : VideoPlayerActivity2() {

    /** Whether a presentation display (a projector or TV on a cable) is attached to the phone. */
    class DisplayInfo(val isExternalDisplayAttached: Boolean)

    /**
     * Worked out again on each read, so plugging or unplugging a display counts at the next
     * access; null when the display service is unavailable.
     */
    private val displayInfo: DisplayInfo?
        get() = (getSystemService(DISPLAY_SERVICE) as DisplayManager?)?.let {
            DisplayInfo(it.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION).isNotEmpty())
        }

    private val volumeController: VolumeController by lazy {
        VolumeController(applicationContext)
    }

    private lateinit var videoPlayerProgressView: VideoPlayerProgressView

    private val viewModel: SelectionViewModel by viewModels()

    /**
     * Portrait always gives 4; landscape gives 4 only on a tablet with a presentation display,
     * otherwise 19.
     */
    override val scaleMode: Int
        get() {
            return if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                4
            } else {
                if (isTablet && displayInfo?.isExternalDisplayAttached == true) {
                    4
                } else {
                    19
                }
            }
        }

    lateinit var deckContainer: View

    lateinit var closeButton: View

    lateinit var speakerButton: ImageView

    override fun startPlayback(position: Int) {
        super.startPlayback(position)
        // A new listener wraps the current player on every start, and it is cleared to null when
        // there is no player.
        videoPlayerProgressView.setOnSeekBarChangeListener(player?.let { FadingSeekBarListener(it) })
    }

    override fun createProgressBar(): PlaybackControl {
        return findViewById<View>(R.id.video_progress) as PlaybackControl
    }

    override fun onVideoPrepared() {
        super.onVideoPrepared()
        player?.let { exoPlayer ->
            project?.let { project ->
                project.melvofenGeneration?.let { generation ->
                    if (generation >= 1) {
                        // This runs only when a player, a project and a melvofenGeneration of at
                        // least 1 are all present. The audio track with the lowest index is
                        // picked.
                        var selectedAudioTrack: TimeFormatter.TrackInfoHolder? = null
                        // The loop index is stored with the track because selectTrack takes the
                        // position in this list.
                        val tracks = exoPlayer.getTrackInfo()
                        tracks?.let { nonNullTracks ->
                            for (i in nonNullTracks.indices) {
                                val track = nonNullTracks[i]
                                if (track.trackType == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                                    selectedAudioTrack = TimeFormatter.TrackInfoHolder(track, i)
                                    break
                                }
                            }
                        }
                        selectedAudioTrack?.let { selectedTrack ->
                            exoPlayer.selectTrack(selectedTrack.trackIndex)
                            exoPlayer.setVolume(1f, 0f)
                        }
                    }
                }
            }
        }
    }

    /**
     * A null project only reaches the base class and skips the deck setup.
     */
    override fun onProjectLoaded(projectDbEntity: ProjectDbEntity?) {
        super.onProjectLoaded(projectDbEntity)
        if (projectDbEntity == null) {
            return
        }
        val videoEntity = projectDbEntity.videoDbEntity
        val videoFile = File(videoEntity.fullFileName)
        val videoFileExists = videoFile.exists()
        // The deck is only managed when a presentation display is attached at load time.
        if (displayInfo?.isExternalDisplayAttached == true) {
            val manager = supportFragmentManager
            val fragment = manager.findFragmentByTag(SlidesDeckFragment.TAG) as SlidesDeckFragment?
            if (fragment == null) {
                val presentationId: Long = projectDbEntity.presentationDbEntity.id
                val newFragment = SlidesDeckFragment()
                newFragment.arguments = Bundle().apply {
                    putLong(SlidesDeckFragment.EXTRA_PRESENTATION_ID, presentationId)
                    putInt(SlidesDeckFragment.EXTRA_ORIENTATION, 0)
                }
                supportFragmentManager.beginTransaction()
                    .add(R.id.container_slide_deck, newFragment, SlidesDeckFragment::class.java.name)
                    .commit()
            } else {
                // With a deck already present, only its orientation argument is reset to 0.
                fragment.arguments?.let { args ->
                    args.putInt(SlidesDeckFragment.EXTRA_ORIENTATION, 0)
                }
            }
        }
    }

    override fun showSlide(uiState: Slide) {
        super.showSlide(uiState)
        // Keeps the selection view model's current index in step with the slide being shown.
        viewModel.select(uiState.index, false)
    }

    override fun onControlsVisibility(mediaPlayer: FadingMediaPlayer, visible: Boolean) {
        super.onControlsVisibility(mediaPlayer, visible)
        // With the play button suppressed, nothing here changes visibility.
        if (isPlayButtonSuppressed) {
            return
        }
        videoPlayerProgressView.visibility = if (visible) View.VISIBLE else View.GONE
        closeButton.visibility = if (visible) View.VISIBLE else View.GONE
        val displayInfo = displayInfo
        // A tablet keeps both slide views visible. A phone shows the deck alongside the controls
        // and the preview only while they are hidden.
        if (displayInfo != null && displayInfo.isExternalDisplayAttached) {
            if (isTablet) {
                getSlidesPreviewContainer().visibility = View.VISIBLE
                deckContainer.visibility = View.VISIBLE
            } else {
                getSlidesPreviewContainer().visibility = if (visible) View.GONE else View.VISIBLE
                deckContainer.visibility = if (!visible) View.GONE else View.VISIBLE
            }
        } else {
            // With no presentation display, both slide views stay hidden whatever the controls do.
            getSlidesPreviewContainer().visibility = View.GONE
            deckContainer.visibility = View.GONE
        }
    }

    override fun onClick(clickedView: View) {
        when (clickedView.id) {
            R.id.button_close -> finish()
            R.id.button_speaker_volume -> {
                val currentLevel: Int = volumeController.volumePercent

                // Cycle the volume level: low -> middle -> high -> mute
                val newLevel: Int = if (currentLevel in 1..33) {
                    34
                } else if (currentLevel in 34..66) {
                    67
                } else if (currentLevel in 67..100) {
                    0
                } else {
                    1
                }

                volumeController.setVolumePercent(newLevel)
                // The icon is taken from the new level, so it changes without waiting for the
                // controller.
                updateSpeakerIcon(newLevel)
            }
            else -> super.onClick(clickedView)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_player)

        videoPlayerProgressView = findViewById(R.id.video_progress)
        deckContainer = findViewById(R.id.container_slide_deck)
        closeButton = findViewById(R.id.button_close)
        speakerButton = findViewById(R.id.button_speaker_volume)

        closeButton.setOnClickListener(this)
        speakerButton.setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Picks up volume changes made while the activity was away.
        updateSpeakerIcon(volumeController.volumePercent)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val player = player
        if (player != null) {
            // Every touch goes to the player and counts as handled; with no player, false is
            // returned.
            player.onTouch(event)
            return true
        }
        return false
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        val action = event?.action
        val keyCode = event?.keyCode

        // Key-downs other than volume keys take the normal path.
        if (action == KeyEvent.ACTION_DOWN && !(keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            return super.dispatchKeyEvent(event)
        }

        if (action == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            // Leave the volume change to the system and refresh the icon afterwards
            setSpeakerImageAfterPushSystemBtn()
            // Returning false does not consume the volume key.
            return false
        }

        // Key-ups and null events also reach here, including volume key releases.
        return super.dispatchKeyEvent(event)
    }

    private fun setSpeakerImageAfterPushSystemBtn() {
        // lifecycleScope cancels the job when the activity is destroyed, so no icon update follows
        // it.
        lifecycleScope.launch(Dispatchers.Main) {
            // The level is read only after a 100 ms wait, not at the moment the key is handled.
            delay(100)
            val currentLevel: Int = volumeController.volumePercent
            updateSpeakerIcon(currentLevel)
        }
    }

    private fun updateSpeakerIcon(level: Int) {
        // Shares its ranges with the cycle in onClick: 0 and below is mute, 1..33, 34..66, and 67
        // or more.
        val iconResId: Int = if (level <= 0) {
            R.drawable.ic_speaker_project_vol0
        } else if (level in 1..33) {
            R.drawable.ic_speaker_project_vol1
        } else if (level in 34..66) {
            R.drawable.ic_speaker_project_vol2
        } else {
            R.drawable.ic_speaker_project_vol3
        }

        speakerButton.setImageDrawable(ContextCompat.getDrawable(this, iconResId))
    }

    companion object {
        private const val DEFAULT_INDEX = 0
    }
}

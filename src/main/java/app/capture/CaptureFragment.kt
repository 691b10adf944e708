/*
 * Runs the camera capture screen: it shows a live preview, starts the capture manager once the
 * preview surface and camera and microphone permissions are in place, and updates the controls
 * from the capture events it subscribes to. The managers built in onViewCreated are used later by
 * onStart, onResume, onPause and onDestroy, so those lifecycle calls rely on onViewCreated having
 * run first. Each lifecycle pair adds and removes the same listeners and receivers. The STARTED
 * event resets the marker event tracker and notes the start time. The STOPPED event turns
 * recordEvents, the open marker events and the bookmarks into a ProjectParams entry in
 * captureViewModel.devices. That list goes to the hosting activity's CaptureListener unless the
 * recording is restarting into another part.
 */
package app.capture

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Point
import android.graphics.SurfaceTexture
import android.hardware.SensorManager
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.util.Size
import android.view.Gravity
import android.view.LayoutInflater
import android.view.OrientationEventListener
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.app.JobIntentService
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.base2.BaseToolbarFragment
import app.appstate.AppStateListener
import app.appstate.AppStateTracker
import app.bookmarks.BookmarkItem
import app.bookmarks.BookmarkListener
import app.bookmarks.BookmarkPopup
import app.bookmarks.BookmarkType
import app.bookmarks.BookmarksManager
import app.capture.internal.CaptureCamera2
import app.capture.internal.ErrorEventPoster
import app.metadata.AudioChannelRange
import app.capture.model.CaptureControlAction
import app.capture.status.EventType
import app.metadata.ProjectParams
import app.capture.panel.LeftPanelAdapter
import app.capture.timer.CaptureDialogManager
import app.capture.timer.CaptureTimerController
import app.capture.timer.MultiCameraViewManager
import app.capture.timer.RecordButtonClickListener
import app.capture.timer.RecordButtonViewManager
import app.capture.timer.ZoomViewManager
import app.capture.timer.dimWarningPopup
import app.capture.view.AspectTextureView
import app.capture2.CaptureViewModel
import app.capture2.EventSource
import app.capture2.MarkerEventTracker
import recording.RecordingStatus
import app.capture3.CallbackResultReceiver
import app.capture3.McInfo
import app.capture3.JoinSessionAction
import app.capture3.MCSessionManager
import app.capture3.RecordEvent
import app.capture3.UpdateStudentResultHandler
import app.capture.event.CaptureEvent
import app.events2.EventSubscriber
import app.home.ConnectorType
import app.login.AccountHelper
import priteto.MarkerSelectionListener
import priteto.PriteToFragment
import app.onboarding.UserViewModel
import app.onboarding.intro.OnboardingVideoFragment
import app.onboarding.ui.OnboardingFragment2
import reporting.ErrorReporter
import app.result.CaptureResult
import app.screencast.ScreencastController
import app.data.OrphanSlideCleanupTask
import app.data.ProjectRepository
import app.storage.StorageMonitor
import app.melvofen.packet.MelvofenPacketUtils.dpToPx
import camera.video.VideoRecordingUtils
import capture.NoOpSurfaceTextureListener
import com.google.gson.Gson
import com.melvofen.android.R
import com.melvofen.android.MelvofenCapture
import com.melvofen.android.capture.mc.TimeProviderService
import com.melvofen.android.capture.multitrack.CaptureManager
import com.melvofen.android.capture.multitrack.MultiTrackRecorder
import com.melvofen.android.capture.ui.CaptureActivity
import app.databinding.CaptureFragmentHost
import com.melvofen.android.onboarding.video.OnboardingVideoBaseFragment
import com.melvofen.android.utils.AppPreferences
import com.melvofen.android.utils.MediaUtils
import com.melvofen.android.utils.Logger
import com.melvofen.android.utils.PermissionUtils.PermissionGroup
import com.melvofen.android.utils.StorageUtils
import device.events.DeviceEvent
import device.events.DeviceEventListener
import app.device.monitor.DeviceEventHandler
import java.io.File
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Receives capture events through EventSubscriber (getSubscribedEventTypes and onEvent), bookmark
 * changes through BookmarkListener, and marker fragment selections through
 * MarkerSelectionListener.
 */
class CaptureFragment : BaseToolbarFragment(), EventSubscriber, BookmarkListener, MarkerSelectionListener {

    ///////// BINDINGS ///////////
    private var _binding: CaptureFragmentHost? = null
    /**
     * Valid only between onCreateView, which sets _binding, and the end of onDestroy, which clears
     * it; reading it outside that window throws a NullPointerException.
     */
    private val binding get() = _binding!!
    ///////// BINDINGS END ///////////

    private lateinit var videoPreview: AspectTextureView

    /**
     * The six managers below are lateinit and are built in onViewCreated, so any earlier access
     * throws UninitializedPropertyAccessException.
     */
    lateinit var captureRecordBtnViewManager: RecordButtonViewManager
    lateinit var captureTimerCountdownManager: CaptureTimerController
    private lateinit var captureDialogManager: CaptureDialogManager
    lateinit var captureStatusManager: MultiCameraViewManager
    lateinit var leftPanelAdapter: LeftPanelAdapter
    private lateinit var captureZoomViewManager: ZoomViewManager

    /**
     * The last preview surface size reported by surfaceTextureListener; onResume retries
     * initialization with these values, and while they are 0 the surface is not yet available, so
     * that retry returns early.
     */
    @JvmField var textureWidth = 0

    @JvmField var textureHeight = 0

    /**
     * The start and end margin of ui_holder, worked out in adjustUIBounds and applied by
     * adjustConstraints.
     */
    private var uiHorizontalMargin = 0

    /**
     * Each list holds [x centre, y bottom] in screen pixels from getWarnIconCenter; a list stays
     * null until its layout listener, registered in onResume, has run once.
     */
    private var warnLinkPositions: List<Int>? = null
    private var warnUsbPositions: List<Int>? = null
    private var warnSpeakerPositions: List<Int>? = null
    private var warnHeadphonesPositions: List<Int>? = null

    /**
     * Measured by tipPointerLayoutListener on every layout pass and used by positionTextTip to
     * centre and offset the pointer.
     */
    private var tipPointerWidth = 0
    private var tipPointerHeight = 0

    /**
     * Width of the tip box, used by positionTextTip to place the box's right edge near the icon.
     */
    private var tipBoxWidth = 0

    /**
     * Shared capture manager instance; the code casts it to CaptureManager wherever it subscribes,
     * stops or enqueues actions.
     */
    @JvmField val captureManager: EventSource = CaptureManager.InstanceHolder.instance
    /**
     * Collects bookmarks during a recording; STARTED passes the start time to setDelay and STOPPED
     * stores bookmarkStore.stop() in the project entry.
     */
    private val bookmarkStore = BookmarksManager()
    private val captureViewModel: CaptureViewModel by activityViewModels()
    /**
     * A second, different CaptureViewModel type, shared with the activity, that holds the session
     * receiver, mcController, streamKey and the participant state.
     */
    private val sessionViewModel: app.capture3.CaptureViewModel by activityViewModels()
    val projectViewModel: UserViewModel by activityViewModels()
    /**
     * Holds the fragments that showMultiMarkers, showMainFragment and the info button reuse
     * through titleText, rootView and screencastDialog.
     */
    private val fragmentSwitcher: ScreencastController = ScreencastController(0)
    @JvmField val onboardingNavigator: ScreencastController = ScreencastController(0)

    /**
     * Set in onCreate only when the activity implements CaptureListener; otherwise it stays null
     * and finished recordings are not handed on.
     */
    private var captureListener: CaptureListener? = null
    interface CaptureListener {
        /**
         * Called from the STOPPED handler with a copy of every project entry collected since the
         * last non-restarting stop.
         */
        fun onCaptured(captureResult: CaptureResult)
    }

    /**
     * Created in onAttach, enabled in onResume when the sensor can detect orientation, and
     * disabled in onPause.
     */
    private var orientationListener: OrientationEventListener? = null

    /**
     * Popup created in onAttach and shown by onBookmarkChanged; it stays null before attach, and
     * then bookmark changes are ignored.
     */
    private var bookmarkView: BookmarkPopup? = null

    private lateinit var sharedPreferences: SharedPreferences

    /**
     * Pulses the recording icon's alpha; started on STARTED and cancelled by
     * stopRecordingAnimation.
     */
    private lateinit var recordingAnimator: ObjectAnimator

    /**
     * Read from shared preferences in onViewCreated, default false, and passed to
     * LeftPanelAdapter.
     */
    private var cameraSwitchEnabled = false

    /**
     * Set when STARTED runs with participants present, so a later STOPPED still logs a "pause"
     * after the participants are gone; cleared once the events are sent to the session.
     */
    private var resumedOnce = false

    /*
    * initialize capture once the preview surface becomes available
    *
    * */
    private val surfaceTextureListener: TextureView.SurfaceTextureListener =
        object : NoOpSurfaceTextureListener() {
            // Stores the size first so that onResume can retry with it, then sets the margins and
            // queues initialization.
            override fun onSurfaceTextureAvailable(
                surface: SurfaceTexture,
                width: Int,
                height: Int
            ) {
                Logger.log(Log.DEBUG, "CAPTURE!",
                    "CWSF.CaptureWithSlidesFragment():onSurfaceTextureAvailable(): width=$width, height=$height")
                textureWidth = width
                textureHeight = height

                adjustUIBounds(width, height)
                tryInitializeCapture(width, height)
            }

            // Margins depend only on width, so a change in height alone skips adjustUIBounds,
            // while the camera transform is always reconfigured to the new size.
            override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {
                Logger.log(Log.DEBUG, "CAPTURE!",
                    "CWSF.CaptureWithSlidesFragment():onSurfaceTextureSizeChanged(): width=$width, height=$height")
                if (width != textureWidth) adjustUIBounds(width, height)  // re-adjust bounds when the width changes

                // Updated after the width comparison above, which needs the previous width.
                textureWidth = width
                textureHeight = height
                (captureManager as CaptureManager).cameraController.configureTransform(Size(width, height))
            }
        }

    /**
     * Start time taken from the STARTED event's data; onActivityResult and STOPPED read it with
     * !!, so they expect STARTED to have run first.
     */
    private var startTime: Long? = null

    /**
     * Ordered "continue" and "pause" entries with times in seconds (milliseconds / 1000); they are
     * copied into McInfo, sent as JSON to the session, then cleared.
     */
    @JvmField val recordEvents: MutableList<RecordEvent> = ArrayList()

    /**
     * Registered in onResume for monitoredStates and removed in onPause; it ignores every event
     * other than BASE_CONNECT.
     */
    private val captureStateListener: DeviceEventListener =
        DeviceEventListener { _, event: DeviceEvent, _, _ ->
            if (event == DeviceEvent.BASE_CONNECT) {  // stop capture on base connection change
                // requestStop is only sent while a capture is running, so a base change while idle
                // does nothing.
                if ((captureManager as CaptureManager).capturing) {
                    (captureManager as CaptureManager).requestStop()
                }
            }
        }

    /**
     * Added to AppStateTracker in onStart and removed in onStop; it overrides nothing.
     */
    private val appStateListener: AppStateListener = object : AppStateListener() {}

    /**
     * Runs on every global layout pass while registered (onResume to onPause), so the pointer size
     * stays current after re-layouts.
     */
    private val tipPointerLayoutListener: ViewTreeObserver.OnGlobalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        tipPointerWidth = binding.textTipPointer.width
        tipPointerHeight = binding.textTipPointer.height
    }

    /**
     * Keeps tipBoxWidth in step with the laid-out width of the tip box.
     */
    private val tipLayoutListener: ViewTreeObserver.OnGlobalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        tipBoxWidth = binding.clTextTip.width
    }

    /**
     * The four warning listeners below share one pattern: find the icon in the robot panel's root
     * view and store its bottom-centre screen point for showTipForState.
     */
    private val linkWarnLayoutListener: ViewTreeObserver.OnGlobalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val warnLink = binding.robotPanelView.rootView.findViewById<ImageView>(R.id.warn_icon_link)
        warnLinkPositions = getWarnIconCenter(warnLink)
    }

    private val usbWarnLayoutListener: ViewTreeObserver.OnGlobalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val warnUsb = binding.robotPanelView.rootView.findViewById<ImageView>(R.id.warn_icon_usb)
        warnUsbPositions = getWarnIconCenter(warnUsb)
    }

    private val headphonesWarnLayoutListener: ViewTreeObserver.OnGlobalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val warnHeadphones = binding.robotPanelView.rootView.findViewById<ImageView>(R.id.warn_icon_headphones)
        warnHeadphonesPositions = getWarnIconCenter(warnHeadphones)
    }

    private val speakerWarnLayoutListener: ViewTreeObserver.OnGlobalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val warnSpeaker = binding.robotPanelView.rootView.findViewById<ImageView>(R.id.warn_icon_speaker)
        warnSpeakerPositions = getWarnIconCenter(warnSpeaker)
    }

    /*
    * Read screen dimensions and initiate UI position correction following by another correction in 300 ms
    *
    * */
    fun adjustUIBounds(width: Int, height: Int) {
        // The holder is made visible before the early returns below, so it shows even when the
        // margins are not changed.
        binding.uiHolder.visibility = View.VISIBLE
        // Returns without changes when the activity has no window manager.
        val windowManager = requireActivity()
                .windowManager ?: return

        val display = windowManager.defaultDisplay
        if (display != null) {
            val size = Point()
            display.getSize(size)

            // For example, on a 1080-pixel-high screen a 500-pixel preview is below 540, so the
            // method returns and the earlier margins remain.
            if (height < size.y / 2) return  // do nothing if the preview is shorter than half of the screen

            // Centres the UI over the preview: a 2400-pixel-wide screen with an 1800-pixel preview
            // gives 300 pixels on each side.
            uiHorizontalMargin = (size.x - width) / 2
            adjustConstraints()
            // The coroutine runs in the view lifecycle scope, so it is cancelled if the view is
            // destroyed within the 300 ms.
            viewLifecycleOwner.lifecycleScope.launch {  // repeat the correction once the layout has settled
                delay(300)
                adjustConstraints()
            }
        }
    }

    /**
     * Asks for the camera, microphone and storage groups together; the outcome comes back through
     * onGranted or onDenied.
     */
    fun requestPermissions2() {
        requestPermissionGroups(PermissionGroup.Camera, PermissionGroup.Microphone, PermissionGroup.Storage)
    }

    /**
     * Needs a non-null [x, y] list from getWarnIconCenter. With x = 500 and a 20-pixel pointer,
     * the pointer starts at 490 and sits 1 dp below y. The box then follows below the pointer,
     * with its right edge 25 dp right of x.
     */
    fun positionTextTip(tipPosition: List<Int>?) {
        val margin = dpToPx(requireContext(), 1f)
        val marginStart = dpToPx(requireContext(), 25f)

        binding.textTipPointer.x = (tipPosition!![0] - tipPointerWidth / 2).toFloat()
        binding.textTipPointer.y = (tipPosition[1] + margin).toFloat()

        // Subtracting tipBoxWidth places the box to the left of the icon, ending marginStart past
        // its centre.
        binding.clTextTip.x = (tipPosition[0] + marginStart - tipBoxWidth).toFloat()
        binding.clTextTip.y = (tipPosition[1] + margin + tipPointerHeight).toFloat()
    }

    /**
     * Hides both parts of the tip; they are shown again only by showTipText.
     */
    fun hideTextTip() {
        binding.textTipPointer.visibility = View.GONE
        binding.clTextTip.visibility = View.GONE
    }

    /**
     * Shows the marker fragment only when the region state reports auto tilt and at least one
     * device is both active and primary; otherwise it falls back to the main fragment.
     */
    fun showMultiMarkers () {
        val status = captureViewModel.dectRegionState.value

        val devices = captureViewModel.regionsState.value

        val isAutoTilt = status != null && status.isAutoTilt
        var connectedMarkers = 0

        if (devices != null) {
            // A null region list leaves the count at 0 and leads to showMainFragment.
            connectedMarkers = devices.filter { device -> device.isActive && device.isPrimary }.size
        }

        if (isAutoTilt && connectedMarkers > 0) {
            val transaction = childFragmentManager
            // Reuses the PriteToFragment already in the child container, if one exists, so
            // repeated calls do not stack new instances.
            fragmentSwitcher.titleText = transaction.findFragmentById(R.id.multi_marker_container) as PriteToFragment?
            val fragmentTransaction = transaction.beginTransaction()
            // Applies hideIfNotTablet to the fragment recorded as current, inside the same
            // transaction that shows the marker fragment.
            fragmentSwitcher.hideIfNotTablet(requireContext(), fragmentTransaction, fragmentSwitcher.currentFragment)

            // A new fragment is created only when none was found in the container.
            if (fragmentSwitcher.titleText == null) {
                val priteToFragment = PriteToFragment()
                priteToFragment.arguments = bundleOf(
                    "ARG_CAPTURE_MODE" to true
                )

                fragmentSwitcher.titleText = priteToFragment
            }

            (fragmentSwitcher.titleText as PriteToFragment).arguments = bundleOf(
                "ARG_CAPTURE_MODE" to true
            )

            // Three cases: add it when it is not attached, use addFragment when it is attached but
            // hidden, otherwise show it again.
            if (!(fragmentSwitcher.titleText as PriteToFragment).isAdded) {
                fragmentTransaction.add(R.id.multi_marker_container, fragmentSwitcher.titleText as PriteToFragment, null)
            } else if (!(fragmentSwitcher.titleText as PriteToFragment).isVisible) {
                fragmentSwitcher.addFragment(fragmentTransaction, fragmentSwitcher.titleText as PriteToFragment)
            } else {
                fragmentTransaction.show(fragmentSwitcher.titleText as PriteToFragment)
            }

            // Every step above belongs to this single transaction, so nothing takes effect until
            // the commit.
            fragmentTransaction.commit()
        } else {
            showMainFragment()
        }
    }

    /**
     * Toggles the colour panel of the chosen marker fragment, then switches back to the main
     * fragment.
     */
    override fun onItemSelected(markerFragment: PriteToFragment) {
        markerFragment.toggleColorPanelShownState()
        showMainFragment()
    }

    /**
     * For the four warning types the tip moves to that icon's stored point; with a null text it is
     * only repositioned, and its visibility and text stay as they were.
     */
    fun showTipForState(state: ConnectorType, tipText: String?) {
        when (state) {
            ConnectorType.LINK -> {
                positionTextTip(warnLinkPositions)
                if (tipText != null) {
                    showTipText(tipText)
                }
            }
            ConnectorType.USB -> {
                positionTextTip(warnUsbPositions)
                if (tipText != null) {
                    showTipText(tipText)
                }
            }
            ConnectorType.SPEAKER -> {
                positionTextTip(warnSpeakerPositions)
                if (tipText != null) {
                    showTipText(tipText)
                }
            }
            ConnectorType.HEADPHONES -> {
                positionTextTip(warnHeadphonesPositions)
                if (tipText != null) {
                    showTipText(tipText)
                }
            }
            // Base and marker states open the marker view rather than a text tip.
            ConnectorType.BASE, ConnectorType.MARKERS -> {
                showMultiMarkers()
            }
            else -> return
        }
    }

    /**
     * Works on the activity's fragment manager, not the child manager, and places the fragment in
     * R.id.holder using the same add, reveal or show choice as showMultiMarkers.
     */
    fun showMainFragment() {
        val transaction = fragmentSwitcher
        val fm: FragmentManager = requireActivity().supportFragmentManager
        fragmentSwitcher.rootView = fm.findFragmentByTag(OnboardingFragment2.TAG) as OnboardingFragment2?

        val fragmentTransaction = fm.beginTransaction()

        if (fragmentSwitcher.rootView == null) {
            val fragment = OnboardingFragment2()
            fragmentSwitcher.rootView = fragment
            // Request code 0 matches the code that onActivityResult checks before it logs a
            // "continue" event.
            fragment.setTargetFragment(this, 0)
        }

        (fragmentSwitcher.rootView as OnboardingFragment2?)?.let { fragment2 ->
            if (!fragment2.isAdded) {
                fragmentTransaction.add(R.id.holder, fragment2, null)
            } else if (!fragment2.isVisible) {
                transaction.addFragment(fragmentTransaction, fragment2)
            } else {
                fragmentTransaction.show(fragment2)
            }
        }

        fragmentTransaction.commit()
    }

    /**
     * Estimates the recording time left from the selected video quality and camera, and shows it
     * with the free disk space.
     */
    fun updateStorageInfo() {
        try {
            val availableTimeSeconds: Long = VideoRecordingUtils.estimateRecordingDuration(
                requireContext().applicationContext,
                VideoRecordingUtils.selectCamcorderProfile(
                    AppPreferences.getVideoQuality(requireContext().applicationContext),
                    AppPreferences.getCameraId(requireContext().applicationContext)
                )
            )

            val diskSpace = VideoRecordingUtils.formatAvailableStorage(requireContext())
            binding.timeIndicator.text =
                if (StorageMonitor.isLowStorage(requireContext())) "0h 0m" else {
                    val availableMillis = TimeUnit.SECONDS.toMillis(availableTimeSeconds)
                    if (availableMillis <= 0L) {
                        "00:00:00"
                    } else {
                        val minutes = availableMillis / 1000 / 60
                        val hours = minutes / 60
                        // For example, 5400 seconds gives 5,400,000 ms, 90 minutes and 1 hour,
                        // which shows as "01h 30m ".
                        String.format("%02d", hours) + "h " + String.format("%02d", minutes - 60 * hours) + "m "
                    }
                }
            binding.textDiskSpace.text = """${getString(R.string.device_limit)} $diskSpace"""
        } catch (e: StorageUtils.NoStorageException) {
            ErrorReporter.report(e, "error", null)
            Logger.log(Log.ERROR, "Storage unavailable: " + e.message, e)
        }
    }

    /**
     * While recording it always uses the normal style; while idle, less than 1800 seconds (30
     * minutes) of estimated time switches to the red background with white text.
     */
    fun updateTimeIndicator(recording: Boolean) {
        val availableTimeSeconds: Long = VideoRecordingUtils.estimateRecordingDuration(
            requireContext().applicationContext,
            VideoRecordingUtils.selectCamcorderProfile(
                AppPreferences.getVideoQuality(requireContext().applicationContext),
                AppPreferences.getCameraId(requireContext().applicationContext)
            )
        )

        if (recording) {
            setNormalTimeStyle()
        } else {
            if (availableTimeSeconds < 1800L) {
                binding.clRecordingTime.setBackgroundResource(R.drawable.capture_element_bkg_top_red_new)
                binding.recordingIcon.setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.session_rectime_icon_white
                    )
                )
                binding.textDiskSpace.setTextColor(ContextCompat.getColor(requireContext(), android.R.color.white))
            } else {
                setNormalTimeStyle()
            }
        }
    }

    /**
     * Restores the default background, the robot icon and the 64%-opacity text colour.
     */
    fun setNormalTimeStyle() {
        binding.clRecordingTime.setBackgroundResource(R.drawable.capture_element_bkg_top_new)
        binding.recordingIcon.setImageDrawable(
            ContextCompat.getDrawable(
                requireContext(),
                R.drawable.session_rectime_icon_robot
            )
        )
        binding.textDiskSpace.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.white_opacity_64_color
            )
        )
    }

    /*
    * modify constraints using found margins
    * */
    fun adjustConstraints() {
        // Copies the root's current constraints, so only the ui_holder start and end margins
        // change when the copy is applied.
        val set = ConstraintSet()
        set.clone(binding.root)
        set.setMargin(R.id.ui_holder, ConstraintSet.START, uiHorizontalMargin)
        set.setMargin(R.id.ui_holder, ConstraintSet.END, uiHorizontalMargin)

        set.applyTo(binding.root)
    }

    fun setCloseButtonVisible(visible: Boolean) {
        binding.closeButton.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setLeftPanelVisible(visible: Boolean) {
        binding.recyclerViewLeftPanel.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun showTipText(text: String) {
        binding.textTipPointer.visibility = View.VISIBLE
        binding.clTextTip.visibility = View.VISIBLE
        binding.textTip.text = text
    }

    /**
     * Resets the icon image and cancels the alpha pulse; the alpha value reached at cancel is not
     * reset here.
     */
    fun stopRecordingAnimation() {
        binding.recordingIcon.setImageResource(R.drawable.session_rectime_icon_robot)
        recordingAnimator.cancel()
    }

    /**
     * Called from onSurfaceTextureAvailable and from onResume; it does nothing until the preview
     * surface exists and all camera and microphone permissions are granted.
     */
    fun tryInitializeCapture(width: Int, height: Int) {
        Logger.log(Log.DEBUG, "CAPTURE!",
            "CWSF.tryToInitializeCaptureFramework(): width = $width, height = $height")

        // every permission of the group has to be granted
        val hasPermissions = { group: PermissionGroup ->
            group.permissions.all { permission ->
                ContextCompat.checkSelfPermission(requireActivity(), permission) == PackageManager.PERMISSION_GRANTED
            }
        }

        // Storage permission is not checked here, so capture can start without it.
        if (!videoPreview.isAvailable
            || !hasPermissions(PermissionGroup.Camera)
            || !hasPermissions(PermissionGroup.Microphone)) return

        val preview = videoPreview
        MediaUtils.getDisplayRotation(requireActivity())
        val manager = captureManager as CaptureManager
        Logger.log(Log.DEBUG, "CAPTURE!", "CM.initialize(): width = $width, height = $height")
        // The INITIALIZING event is posted before INIT is queued, and it is one of the event types
        // this fragment subscribes to.
        ErrorEventPoster.postError(EventType.INITIALIZING, null, null, manager)
        // Initialization runs through the manager's event queue with the preview and its size, not
        // directly on this thread.
        manager.eventQueue.enqueue(CaptureControlAction.INIT,
            CaptureManager.CameraConfig(preview, Size(width, height)))
    }

    /**
     * Only successful results with request code 0 are used; that code is the one set on
     * OnboardingFragment2 in showMainFragment.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) return

        if (requestCode == 0) {
            // Logs a "continue" at the recording start time, converted from milliseconds to
            // seconds.
            recordEvents.add(RecordEvent("continue", startTime!!.toDouble() / 1000))
        }
    }

    /**
     * Only these types reach onEvent from this subscription.
     */
    override fun getSubscribedEventTypes(): Array<EventType> {
        return arrayOf(
            EventType.INITIALIZING,
            EventType.INITIALIZED,
            EventType.STOPPED,
            EventType.REC_STOPPED,
            EventType.SWITCHING,
            EventType.STARTING,
            EventType.STARTED,
            EventType.SWITCHED,
            EventType.ERROR
        )
    }

    /**
     * Example: an icon at (100, 50) that is 40 by 40 pixels gives [120, 90], the middle of its
     * bottom edge.
     */
    fun getWarnIconCenter(warnIcon: ImageView): List<Int> {
        val location = IntArray(2)
        warnIcon.getLocationOnScreen(location)
        val xCenter = location[0] + warnIcon.width / 2
        val yBottom = location[1] + warnIcon.height
        return listOf(xCenter, yBottom)
    }

    /**
     * Does nothing until onAttach has created the popup; it is shown over this fragment's view
     * after the popup's own delay.
     */
    override fun onBookmarkChanged(bookmarkItem: BookmarkItem) {
        Logger.log(Log.DEBUG, TAG, "bookmark collected")
        bookmarkView?.let { bookmark ->
            val parent = view
            // Maps the item's raw type to a BookmarkType by value; an unknown value becomes
            // UNKNOWN and the icon keeps its previous image.
            when (BookmarkType.values().firstOrNull { it.value == bookmarkItem.type } ?: BookmarkType.UNKNOWN) {
                BookmarkType.STAR -> {
                    bookmark.icon.setImageResource(R.drawable.img_bookmark_star)
                }
                BookmarkType.BULB -> {
                    bookmark.icon.setImageResource(R.drawable.img_bookmark_bulb)
                }
                else -> {}
            }
            bookmark.showAtLocationWithDelay(parent, bookmark.durationMillis)
        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Connecting starts the upload when it is eligible and disconnecting stops it.
        captureViewModel.connectionState.observe(viewLifecycleOwner) {
            if (it) {
                captureViewModel.startUploadIfEligible()
            } else {
                captureViewModel.stopUploadIfStarted()
            }
            val v = captureRecordBtnViewManager
            // In remote capture this only enables the record button on connection; a disconnect
            // does not disable it here.
            if (it && v.isRemoteCapture) {
                v.recordButton.isEnabled = true
            }
        }

        // The three observers below push region, marker and link state into the robot panel for as
        // long as the view lifecycle lasts.
        captureViewModel.dectRegionState.observe(viewLifecycleOwner) {
            binding.robotPanelView.bindRobotState(it)
        }

        captureViewModel.regionsState.observe(viewLifecycleOwner) {
            binding.robotPanelView.setMarkers(it)
        }

        captureViewModel.dectState.observe(viewLifecycleOwner) {
            binding.robotPanelView.updateLinkState(it)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Pushes display rotation changes to the camera controller only while not capturing and
        // only when the rotation differs from lastKnownState, so the rotation never changes
        // mid-recording.
        orientationListener = object : OrientationEventListener(context, SensorManager.SENSOR_DELAY_UI) {
            override fun onOrientationChanged(orientation: Int) {
                val v = captureViewModel
                val manager = v.captureManager
                if (manager != null && !(manager as CaptureManager).capturing) {
                    val rotation = MediaUtils.getDisplayRotation(context)
                    if (rotation != v.lastKnownState) {
                        v.lastKnownState = rotation
                        (v.captureManager as CaptureManager).cameraController.setDisplayRotation(rotation)
                    }
                }
            }
        }
        // Created from the attach context, so bookmark changes can be shown as soon as the
        // fragment is attached.
        bookmarkView = BookmarkPopup(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A safe cast: an activity that does not implement CaptureListener leaves the listener
        // null.
        captureListener = requireActivity() as? CaptureListener

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity)

        val v = sessionViewModel
        // Wraps the session view model's result handler in a receiver on a Handler for this
        // thread; onDestroy clears its callback and drops mcController.
        val receiver = CallbackResultReceiver(Handler(), @Suppress("UNCHECKED_CAST") (UpdateStudentResultHandler(v) as (Int, Bundle) -> Unit))
        v.captureSession = receiver
        v.mcController = MCSessionManager(requireContext(), receiver)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without a parent; the binding stays set until the end of onDestroy.
        _binding = CaptureFragmentHost.inflate(inflater)
        return binding.root
    }

    override fun onDestroy() {
        Logger.log(Log.DEBUG, "CAPTURE!", "CWSF.onDestroy()")
        super.onDestroy()

        // Queues orphan slide cleanup on the repository's executor each time the fragment is
        // destroyed.
        ProjectRepository.executor.execute(OrphanSlideCleanupTask.INSTANCE)

        (captureManager as CaptureManager).unsubscribe(this)
        (captureManager as CaptureManager).unsubscribe(binding.timeIndicator)
        (captureManager as CaptureManager).timeListeners.remove(binding.timeIndicator)

        // Undoes the subscription and state listener added in onViewCreated and marks the button
        // manager released.
        captureRecordBtnViewManager.let { v ->
            val m = v.captureManager as CaptureManager
            m.unsubscribe(v)
            m.stateListeners.remove(v)
            v.released = true
        }

        sessionViewModel.let { v ->
            v.captureSession?.callback = null
            v.mcController = null
        }

        // Cleared last, because the steps above still read binding.timeIndicator.
        _binding = null
    }

    /**
     * Undoes what onResume set up, in roughly the same order: device listeners, capture,
     * bookmarks, orientation, the battery receiver and the layout listeners.
     */
    override fun onPause() {
        Logger.log(Log.DEBUG, "CAPTURE!", "CWSF.onPause()")

        super.onPause()

        DeviceEventHandler.apply {
            removeListener(captureStateListener, monitoredStates)

            // Capture is stopped on pause only when batteryOk is true.
            if ((captureManager as CaptureManager).batteryOk) {
                (captureManager as CaptureManager).stop()
            }

            removeListener(captureViewModel.eventTracker, MarkerEventTracker.trackedMarkers)

            if (AccountHelper.INSTANCE.session.isPritetoBookmarkingEnabled) {
                bookmarkStore.show()
                bookmarkStore.onBookmarkRemoved(this@CaptureFragment)
            }

            orientationListener?.disable()

            // The battery receiver registered in onResume is unregistered here; unregistering a
            // receiver that is not registered throws IllegalArgumentException.
            captureRecordBtnViewManager.let { v ->

                v.timerView.stop()

                removeRecordListener(v)
                v.context.unregisterReceiver((v.captureManager as CaptureManager).batteryReceiver)
                v.ready = false
            }

            hideTextTip()

            // The layout listeners are removed so they stop updating positions while paused;
            // onResume adds them again.
            binding.textTipPointer.viewTreeObserver
                .removeOnGlobalLayoutListener(tipPointerLayoutListener)
            binding.clTextTip.viewTreeObserver
                .removeOnGlobalLayoutListener(tipLayoutListener)

            binding.robotPanelView.rootView.run {
                findViewById<ImageView>(R.id.warn_icon_link).viewTreeObserver
                    .removeOnGlobalLayoutListener(linkWarnLayoutListener)
                findViewById<ImageView>(R.id.warn_icon_usb).viewTreeObserver
                    .removeOnGlobalLayoutListener(usbWarnLayoutListener)
                findViewById<ImageView>(R.id.warn_icon_speaker).viewTreeObserver
                    .removeOnGlobalLayoutListener(speakerWarnLayoutListener)
                findViewById<ImageView>(R.id.warn_icon_headphones).viewTreeObserver
                    .removeOnGlobalLayoutListener(headphonesWarnLayoutListener)
            }
        }
    }

    /**
     * Counterpart of onPause: it registers the listeners, retries capture initialization and
     * re-registers the battery receiver on every resume.
     */
    override fun onResume() {
        Logger.log(Log.DEBUG, "CAPTURE!", "CWSF.onResume()")

        super.onResume()

        DeviceEventHandler.apply {
            addListener(captureStateListener, monitoredStates)

            // Uses the stored texture size; on the first resume the surface is usually not ready
            // yet, and the surface callback starts initialization later.
            tryInitializeCapture(textureWidth, textureHeight)

            addListener(captureViewModel.eventTracker, MarkerEventTracker.trackedMarkers)

            if (AccountHelper.INSTANCE.session.isPritetoBookmarkingEnabled) {
                bookmarkStore.dismiss()
                bookmarkStore.onBookmarkAdded(this@CaptureFragment)
            }

            orientationListener?.apply {
                if (canDetectOrientation()) enable()
            }

            // Starts TimeProviderService with job id 1 only while the time provider is not
            // initialized.
            if (!MelvofenCapture.getInstance().timeProvider.isInitialized) {
                JobIntentService.enqueueWork(requireActivity(), TimeProviderService::class.java, 1, Intent())
            }

            // Adds the record listener and battery receiver and marks the button manager ready;
            // onPause undoes all three.
            captureRecordBtnViewManager.let { v ->
                addRecordListener(v)
                v.context.registerReceiver((v.captureManager as CaptureManager).batteryReceiver,
                    IntentFilter(Intent.ACTION_BATTERY_CHANGED))
                v.ready = true
            }

            Log.d("onSurfaceTexture", "onResume")
            binding.textTipPointer.viewTreeObserver
                .addOnGlobalLayoutListener(tipPointerLayoutListener)
            binding.clTextTip.viewTreeObserver
                .addOnGlobalLayoutListener(tipLayoutListener)

            // Looks up the warning icons in the robot panel's root view each time, the same
            // lookups onPause uses to remove the listeners.
            binding.robotPanelView.rootView.run {
                findViewById<ImageView>(R.id.warn_icon_link).viewTreeObserver
                    .addOnGlobalLayoutListener(linkWarnLayoutListener)
                findViewById<ImageView>(R.id.warn_icon_usb).viewTreeObserver
                    .addOnGlobalLayoutListener(usbWarnLayoutListener)
                findViewById<ImageView>(R.id.warn_icon_speaker).viewTreeObserver
                    .addOnGlobalLayoutListener(speakerWarnLayoutListener)
                findViewById<ImageView>(R.id.warn_icon_headphones).viewTreeObserver
                    .addOnGlobalLayoutListener(headphonesWarnLayoutListener)
            }
        }
    }

    override fun onStart() {
        Logger.log(Log.DEBUG, "CAPTURE!", "CWSF.onStart()")
        super.onStart()

        // Paired with the removals in onStop.
        AppStateTracker.listeners.add(appStateListener)

        val v = sessionViewModel
        DeviceEventHandler.addListener(v.deviceListener,
            arrayOf(DeviceEvent.BASE_CONNECT))

        // register is also called when the zoom manager is created in onViewCreated, so the first
        // start calls it a second time.
        captureZoomViewManager.register()
    }

    override fun onStop() {
        Logger.log(Log.DEBUG, "CAPTURE!", "CWSF.onStop()")
        super.onStop()

        val v = sessionViewModel
        // Ends any running session before the base listener is removed.
        v.mcController?.stopSession()
        DeviceEventHandler.removeListener(v.deviceListener,
            arrayOf(DeviceEvent.BASE_CONNECT))
        AppStateTracker.listeners.remove(appStateListener)

        with(CaptureCamera2.SingletonHolder.instance) {
            // Removes the zoom manager from the camera singleton's video size callbacks.
            videoSizesCallbacks.remove(captureZoomViewManager)
        }
    }

    /**
     * Builds every manager, subscription and view used by the later lifecycle callbacks, and puts
     * the preview in place.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A weak reference, so the panel does not keep this fragment alive.
        binding.robotPanelView.fragmentRef = WeakReference(this@CaptureFragment)
        (captureManager as CaptureManager).subscribe(this)
        (captureManager as CaptureManager).subscribe(binding.timeIndicator)
        (captureManager as CaptureManager).run {
            // The check prevents a second entry when the view is recreated while the manager still
            // holds the indicator.
            if (!timeListeners.contains(binding.timeIndicator)) {
                timeListeners.add(binding.timeIndicator)
            }
        }

        // Built before the dim warning check and the record button manager, both of which use it.
        captureDialogManager = CaptureDialogManager(binding, this@CaptureFragment)
        if (AccountHelper.INSTANCE.session.isDimCaptureEnabled) {
            binding.layoutDimWarning.visibility = View.VISIBLE
            captureDialogManager.run {
                // Shows the dim warning popup on the main dispatcher within the fragment's
                // lifecycle scope.
                fragment.lifecycleScope.launch(Dispatchers.Main) { dimWarningPopup() }
            }
        }
        captureStatusManager = MultiCameraViewManager(this@CaptureFragment, binding, sessionViewModel)

        captureZoomViewManager = ZoomViewManager(binding, this@CaptureFragment).apply { register() }

        // Returns home only when the host is a CaptureActivity; any other host ignores the tap.
        binding.closeButton.setOnClickListener {
            (requireActivity() as? CaptureActivity)?.returnToHome()
        }

        binding.imgCloseTip.setOnClickListener {
            hideTextTip()
        }

        // Reuses or creates the onboarding video fragment in R.id.holder, with the same add,
        // reveal or show choice used for the main fragment.
        binding.iconDialogInfo.setOnClickListener {
            val transaction = fragmentSwitcher
            val fm = requireActivity().supportFragmentManager
            fragmentSwitcher.screencastDialog = fm.findFragmentByTag(OnboardingVideoFragment.TAG) as OnboardingVideoFragment?

            val fragmentTransaction = fm.beginTransaction()

            if (fragmentSwitcher.screencastDialog == null) {
                // The recording mode is set before the fragment is created, and only when a new
                // one is needed.
                OnboardingVideoBaseFragment.defaultMode = OnboardingVideoBaseFragment.OnboardingVideoMode.RECORDING
                val fragment = OnboardingVideoFragment()
                fragmentSwitcher.screencastDialog = fragment
                fragment.setTargetFragment(this, 0)
            }

            (fragmentSwitcher.screencastDialog as OnboardingVideoFragment?)?.let { fragment2 ->
                if (!fragment2.isAdded) {
                    fragmentTransaction.add(R.id.holder, fragment2, null)
                } else if (!fragment2.isVisible) {
                    transaction.addFragment(fragmentTransaction, fragment2)
                } else {
                    fragmentTransaction.show(fragment2)
                }
            }

            fragmentTransaction.commit()
        }

        captureTimerCountdownManager = CaptureTimerController(binding.timerTextView)

        // Defaults: camera switching and the countdown are off, screencast and multicamera are on.
        cameraSwitchEnabled = sharedPreferences.getBoolean(getString(R.string.switch_camera_pref_key), false)
        val timerOn = sharedPreferences.getBoolean(getString(R.string.countdown_timer_pref_key), false)
        val screencast = sharedPreferences.getBoolean(getString(R.string.screencast_pref_key), true)
        val multicamera = sharedPreferences.getBoolean(getString(R.string.multicamera_pref_key), true)

        binding.recyclerViewLeftPanel.layoutManager = LinearLayoutManager(activity)

        leftPanelAdapter = LeftPanelAdapter(context, cameraSwitchEnabled, timerOn,
                screencast, multicamera, PanelItemClickHandler(this))
        binding.recyclerViewLeftPanel.adapter = leftPanelAdapter

        // With more than three items the panel's top is re-anchored below the close button, so it
        // is not constrained to its layout top.
        if (leftPanelAdapter.itemCount > 3) {
            val constraintSet = ConstraintSet()
            constraintSet.clone(binding.root)

            constraintSet.clear(binding.recyclerViewLeftPanel.id, ConstraintSet.TOP)

            constraintSet.connect(binding.recyclerViewLeftPanel.id, ConstraintSet.TOP,
                binding.closeButton.id, ConstraintSet.BOTTOM)
            constraintSet.applyTo(binding.root)
        }

        captureRecordBtnViewManager = RecordButtonViewManager(
                this@CaptureFragment,
                captureViewModel,
                sessionViewModel,
                binding.recordButton,
                binding.pauseButton,
                binding.viewDimCapture,
                captureDialogManager
        )

        // Wires the record button, subscribes the button manager, and reverses the released flag
        // set by an earlier onDestroy.
        captureRecordBtnViewManager.run {
            recordButton.setOnClickListener(recordClickListener)

            val m = captureManager as CaptureManager
            m.subscribe(this)
            // Checked so that recreating the view does not add the same listener twice.
            if (!m.stateListeners.contains(this)) {
                m.stateListeners.add(this)
            }
            released = false
            // Takes the start request from the activity intent and removes it, so a later read of
            // the same intent gets false and does not start a second time.
            pendingStart = fragment.requireActivity().intent.getBooleanExtra("startCapturing", false)
            fragment.requireActivity().intent?.removeExtra("startCapturing")
            // The pause button gets a listener only when it is meant to be visible; otherwise it
            // is removed from the layout.
            if (isPauseButtonVisible) {
                pauseButton.setOnClickListener(RecordButtonClickListener(this))
            } else {
                pauseButton.visibility = View.GONE
            }

        }

        // Built in code with the application context and filled to the parent, centred.
        videoPreview = AspectTextureView(requireContext().applicationContext)
        videoPreview.layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER)

        // The listener is set before the view is added, so it is in place before the surface is
        // created.
        videoPreview.surfaceTextureListener = surfaceTextureListener

        binding.surfaceView.addView(videoPreview)

        // Permissions are requested only on first creation, not after a state restore, and only
        // while capture is enabled.
        if (savedInstanceState == null) {

            if (MelvofenCapture.getInstance().enabled) {
                requestPermissions2()
            }
        }

        // Fades the icon from 1 to 0 and back for the long animation time, with no end until it is
        // cancelled.
        recordingAnimator = ObjectAnimator.ofFloat(binding.recordingIcon, "alpha", 1f, 0f)

        recordingAnimator.run {
            duration = resources.getInteger(android.R.integer.config_longAnimTime).toLong()
            interpolator = LinearInterpolator()
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.REVERSE
        }
    }

    override fun onGranted(isEmptyGrantResults: Boolean) {
        // Empty results mean nothing was left to ask for; asking again would repeat forever.
        if (!isEmptyGrantResults && MelvofenCapture.getInstance().enabled) {
            requestPermissions2()
        }
    }

    override fun onDenied(permissions: Collection<String>) {
        // Shows the denied permissions, and the dialog's callback finishes the activity.
        MediaUtils.showPermissionsDialog(activity, permissions) { _, _ -> requireActivity().finish() }
    }

    override fun onEvent(e: CaptureEvent) {
        Logger.log(Log.DEBUG, "CAPTURE!", "onCaptureEvent: ${e.type as EventType?}")

        // Events without a type are ignored.
        val typeData = e.type as EventType? ?: return
        when (typeData) {
            // The close button and left panel stay hidden during initialization and return on
            // INITIALIZED, ERROR, REC_STOPPED or a non-restarting STOPPED.
            EventType.INITIALIZING -> {
                setCloseButtonVisible(false)
                setLeftPanelVisible(false)
            }
            EventType.INITIALIZED -> {
                setCloseButtonVisible(true)
                setLeftPanelVisible(true)
            }
            // After an error or a resolution change the storage estimate is recomputed and the
            // idle time style chosen again.
            EventType.ERROR, EventType.RESOLUTION_CHANGED -> {
                updateStorageInfo()
                updateTimeIndicator(false)
                setCloseButtonVisible(true)
            }
            EventType.STARTED -> {
                // With participants, each start logs a "continue" at the time provider's current
                // time, in seconds.
                if (sessionViewModel.hasParticipants()) {
                    val recordedTime = MelvofenCapture.getInstance().timeProvider.currentTimeMillis()
                    recordEvents.add(RecordEvent("continue", recordedTime.toDouble() / 1000))
                    resumedOnce = true
                }

                DeviceEventHandler.currentDevice.setLocalRecording(true)
                // STARTED carries its start time as a Long in data, and the rest of this branch
                // depends on it.
                startTime = e.data as Long

                // The tracker is fully reset before startTime takes the new start time. Every
                // marker known at this moment then opens an event at offset 0 with its colour
                // remembered. The tracker is marked active only after that seeding.
                val tracker = captureViewModel.eventTracker.apply {
                    this.startTime = -1L
                    active = false
                    devicesByKey.clear()
                    eventsByChannel.clear()
                    this.startTime = startTime!!
                }
                // Each marker known at start begins an event at offset 0, and its colour is stored
                // under its name.
                DeviceEventHandler.markers.forEach { marker ->
                    tracker.beginEvent(marker, 0)
                    tracker.devicesByKey[marker.name] = marker.color
                }

                tracker.active = true

                // The bookmark store gets the start time so its bookmarks can be related to this
                // recording.
                bookmarkStore.setDelay(startTime!!)

                // The countdown starts only when the timer view is visible; 5 minutes, for
                // example, becomes a 300,000 ms timer.
                captureTimerCountdownManager.run {
                    if (isVisible) {
                        val duration = TimeUnit.MINUTES.toMillis(minutes.toLong())
                        countdownTimer = CountdownTimer(duration).apply { start() }
                    }
                }

                // Switches to the recording style: normal colours, no close button, the pulsing
                // icon, and the disk space text hidden.
                updateTimeIndicator(true)
                setCloseButtonVisible(false)
                binding.recordingIcon.setImageResource(R.drawable.session_rectime_icon)
                recordingAnimator.start()
                binding.textDiskSpace.visibility = View.GONE
            }
            EventType.STOPPED -> {
                // A "pause" is logged while participants are present, or after a start that logged
                // a "continue", even if the participants are gone.
                if ((sessionViewModel.hasParticipants()) || (resumedOnce)) {
                    val recordedTime = MelvofenCapture.getInstance().timeProvider.currentTimeMillis()
                    recordEvents.add(RecordEvent("pause", recordedTime.toDouble() / 1000))
                }

                DeviceEventHandler.currentDevice.setLocalRecording(false)

                // STOPPED always carries RecordingStatus.Stopped; the path is null when no file was
                // produced, and then no project entry is added.
                val stoppingData: RecordingStatus.Stopped = e.data as RecordingStatus.Stopped

                val capturedVideoFilePath = stoppingData.path
                Logger.log(Log.DEBUG, "CAPTURE!",
                    "CWSF.handleStopEvent(): capturedVideoFilePath = $capturedVideoFilePath")

                // Without a file nothing is added, but the session, listener and restart steps
                // below still run.
                if (capturedVideoFilePath != null) {
                    // A lone "pause" gets a matching "continue" in front of it. Example: current
                    // time 100000, stop 40000 and start 10000 give 70000 ms, logged as 70.0
                    // seconds.
                    if ((recordEvents.size == 1) && (recordEvents[0].type == "pause")) {
                        val recordedTime = MelvofenCapture.getInstance().timeProvider.currentTimeMillis() -
                                (stoppingData.stoppingTime - startTime!!)
                        recordEvents.add(0, RecordEvent("continue", recordedTime.toDouble() / 1000))
                    }

                    // A lone "continue" is closed with a "pause" at the stopping time, in seconds.
                    if ((recordEvents.size == 1) && (recordEvents[0].type == "continue")) {
                        recordEvents.add(RecordEvent("pause", stoppingData.stoppingTime.toDouble() / 1000))
                    }

                    // The entry holds the video file, the marker ranges, the bookmarks, and an
                    // McInfo with a copy of recordEvents, or null when there are none.
                    captureViewModel.devices.add(ProjectParams(
                        File(capturedVideoFilePath),
                        null,
                        null,
                        captureViewModel.eventTracker.let { tracker ->
                            tracker.active = false
                            // Marker events that are still open are closed at the stop moment,
                            // at the offset from the tracker start, for example 40000 - 10000 =
                            // 30000.
                            val timeDelta =
                                    stoppingData.stoppingTime - tracker.startTime

                            val result = mutableListOf<AudioChannelRange>()

                            // Collects the events of every channel into one list, after closing
                            // those still open.
                            tracker.eventsByChannel.keys.forEach { key ->
                                val events = tracker.eventsFor(key)
                                events.forEach { event ->
                                    if (!event.isFinished) {
                                        event.endTime = timeDelta
                                    }
                                }
                                result.addAll(events)
                            }

                            result
                        },
                        bookmarkStore.stop(),
                        if (recordEvents.isEmpty()) null else McInfo(sessionViewModel.streamKey, ArrayList(recordEvents))
                    ))

                    Logger.log(Log.DEBUG, "CAPTURE!",
                        "CWSF.handleStopEvent(): projectMetadatas.add(${captureViewModel.devices.size}), " +
                                "getStoppingTime = ${stoppingData.stoppingTime}, recordEvents.size() = ${recordEvents.size}")
                }

                // With a stream key the session is stopped and then rejoined with the events as
                // JSON, or null when there are none.
                if ((sessionViewModel.streamKey != null)) {
                    sessionViewModel.mcController?.stopSession()
                    sessionViewModel.mcController?.let {
                        it.doAsync(JoinSessionAction(
                            it,
                            if (recordEvents.isEmpty()) null else Gson().toJson(recordEvents)
                        ))
                    }

                    // The events are cleared only after the McInfo copy and the JSON above have
                    // been taken.
                    if (recordEvents.isNotEmpty()) {
                        recordEvents.clear()
                        resumedOnce = false
                    }
                }

                // While a recording restarts, entries pile up in devices, so the final
                // non-restarting stop hands over every part at once.
                if (!stoppingData.isRestarting) {
                    // a copy: the list is cleared below, before the repository reads it on its thread
                    captureListener?.onCaptured(CaptureResult(ArrayList(captureViewModel.devices)))
                    Logger.log(Log.DEBUG, "CAPTURE!",
                        "CWSF.handleStopEvent(): onCapturedListener.onCaptured(): " +
                                "projectMetadatas.size() = ${captureViewModel.devices.size}")
                    captureViewModel.devices.clear()
                }

                // Refreshes the storage estimate now that the file has been written.
                updateStorageInfo()

                if (captureTimerCountdownManager.isVisible) {
                    captureTimerCountdownManager.isVisible = false
                }

                stopRecordingAnimation()
                // A restart queues START for the next part only when the multi-track recorder has
                // stopped; otherwise it only logs a warning.
                if (stoppingData.isRestarting) {
                    (captureManager as CaptureManager).run {
                        if ((multiTrackRecorder as MultiTrackRecorder).recording) {
                            Logger.log(Log.WARN, "CAPTURE!",
                                "CM.startNextPart(): START is prohibited because multiTrackRecorder.isRecording() = " +
                                        "${(multiTrackRecorder as MultiTrackRecorder).recording}")
                        } else {
                            Logger.log(Log.DEBUG, "CAPTURE!", "CM.startNextPart()")

                            // Posts STARTING before the START action is queued, mirroring INIT in
                            // tryInitializeCapture.
                            ErrorEventPoster.postError(EventType.STARTING, null, null, this)

                            eventQueue.enqueue(CaptureControlAction.START, false)
                        }
                    }
                } else {
                    // The controls return only after a final stop; during a restart they stay
                    // hidden.
                    setCloseButtonVisible(true)
                    setLeftPanelVisible(true)
                }

                // Restores the disk space text that STARTED hid.
                binding.textDiskSpace.visibility = View.VISIBLE
            }
            // Resets local recording and the controls without building any project entry.
            EventType.REC_STOPPED -> {
                DeviceEventHandler.currentDevice.setLocalRecording(false)
                setCloseButtonVisible(true)
                setLeftPanelVisible(true)
                stopRecordingAnimation()
            }
            else -> {}
        }
    }

    companion object {
        /**
         * The class name, used for logging and as the prefix of ARG_PRESENTATION_INFO.
         */
        val TAG = CaptureFragment::class.java.name

        @JvmStatic val ARG_PRESENTATION_INFO = "$TAG.ARG_PRESENTATION_INFO"
        /**
         * The device events that captureStateListener is registered for in onResume and removed
         * from in onPause.
         */
        val monitoredStates = arrayOf(DeviceEvent.BASE_CONNECT, DeviceEvent.BASE_ACTIVE, DeviceEvent.MARKER_ACTIVE)
    }
}

/*
 * Shows the robot home panel, where the user picks a video call app to livestream with and sees
 * tips pointing at connector warning icons. onCreateView inflates the binding, onViewCreated wires
 * click listeners and panel observers, and onResume hides the activity toolbar, shows either the
 * last-used app or the full app list, and registers layout listeners that onPause removes again.
 * Picking an app goes through startLivestream, which checks robot support, onboarding and the
 * warning before it sets viewModel.connectedApp. The observer set in onActivityCreated then
 * launches the app (possibly after an AOA confirmation dialog), stores the choice and sends
 * analytics. Icon centers and tip sizes cached by the layout listeners feed positionTip.
 */
package app.home

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import androidx.preference.PreferenceManager
import com.melvofen.android.R
import com.melvofen.android.MelvofenCapture
import com.melvofen.android.onboarding.launch.OnboardingRobotActivity
import com.melvofen.android.onboarding.video.OnboardingVideoActivity
import com.melvofen.android.onboarding.video.OnboardingVideoBaseFragment
import com.melvofen.android.swivlconnect.device.MelvofenGeneration
import com.melvofen.android.ui.activity.MainActivity
import com.melvofen.android.utils.BatteryDataAnalytic
import com.melvofen.android.utils.DevicePrefs
import com.melvofen.android.utils.DeviceTelemetry
import com.melvofen.android.utils.Logger
import com.melvofen.android.utils.VideoCallApp
import app.login.AccountHelper
import app.api.callback.BatteryAnalyticsCallback
import app.api.callback.MelvofenCloudApiHelper
import app.api.callback.PushAnalyticsCallback
import app.api.callback.TeamMemberAnalyticsCallback
import app.ui.base2.BaseToolbarFragment
import app.databinding.RobotPanelBinding
import app.devicestate.DeviceStateStore
import app.dialog2.ConfirmDialogFragment
import app.melvofen.packet.MelvofenPacketUtils.dpToPx
import app.state.CaptureSettings
import app.state.CaptureType
import app.livestream.DialogConfirmAction
import app.livestream.LiveStreamAppManager
import app.livestream.LivestreamWarningFragment
import priteto.MarkerSelectionListener
import priteto.PriteToFragment
import java.lang.ref.WeakReference

/**
 * Acts as its own click listener for the app icons and also as the marker selection listener for
 * the panel.
 */
class HomeScreenFragment : BaseToolbarFragment(), View.OnClickListener, MarkerSelectionListener {
    /**
     * Assigned in onCreateView; every other callback uses it, so none of them may run before the
     * view is created.
     */
    lateinit var viewDataBinding: RobotPanelBinding

    /**
     * Shared with the host activity, so connectedApp, loading, pendingLivestream and showAllApps
     * outlive this fragment's view.
     */
    val viewModel: PanelViewModel by activityViewModels()

    /**
     * Read from the system dimension in onViewCreated and subtracted in positionTip; stays 0 when
     * the platform has no such resource.
     */
    private var statusBarHeight: Int = 0

    /**
     * Each list holds [x, y] from computeIconCenter; it stays null until its layout listener first
     * runs after onResume.
     */
    private var linkIconPositions: List<Int>? = null
    private var usbIconPositions: List<Int>? = null
    private var speakerIconPositions: List<Int>? = null
    private var headphonesIconPositions: List<Int>? = null

    /**
     * Keeps the app package in appUrl, the open confirmation dialog in launchHelper and the last
     * seen loading flag in aoaMode, shared by both observers in onActivityCreated.
     */
    private val aoaDialogController = LiveStreamAppManager()

    /**
     * Tip sizes cached by the listeners below; until the first layout pass they are 0, so
     * positionTip would place the tip as if it had no size.
     */
    private var tipPointerWidth: Int = 0
    private var tipPointerHeight: Int = 0
    private var tipWidth: Int = 0

    /**
     * Registered in onResume and removed in onPause; removal needs this same instance, so these
     * listeners are fields and not lambdas built at the call site.
     */
    private val tipPointerLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        tipPointerWidth = viewDataBinding.textTipPointer.width
        tipPointerHeight = viewDataBinding.textTipPointer.height
    }

    private val tipLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        tipWidth = viewDataBinding.clTextTip.width
    }

    /**
     * Looks the icon up from the root view of the panel and not from this fragment's binding, so
     * the icon may sit anywhere in the window's hierarchy.
     */
    private val linkIconLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val parent = viewDataBinding.robotPanelView.rootView
        val linkView = parent.findViewById(R.id.warn_icon_link) as ImageView
        linkIconPositions = computeIconCenter(linkView)
    }

    private val usbIconLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val parent = viewDataBinding.robotPanelView.rootView
        val usbView = parent.findViewById(R.id.warn_icon_usb) as ImageView
        usbIconPositions = computeIconCenter(usbView)
    }

    private val headphonesIconLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val parent = viewDataBinding.robotPanelView.rootView
        val headphonesView = parent.findViewById(R.id.warn_icon_headphones) as ImageView
        headphonesIconPositions = computeIconCenter(headphonesView)
    }

    private val speakerIconLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val parent = viewDataBinding.robotPanelView.rootView
        val speakerView = parent.findViewById(R.id.warn_icon_speaker) as ImageView
        speakerIconPositions = computeIconCenter(speakerView)
    }

    /**
     * Returns the horizontal center and the bottom edge in screen pixels, so a tip pointer placed
     * there hangs under the icon. Example: location (100, 200), width 40, height 30 gives [120,
     * 230].
     */
    private fun computeIconCenter(imageView: View): List<Int> {
        val viewLocation = IntArray(2)
        imageView.getLocationOnScreen(viewLocation)
        val x = viewLocation[0] + imageView.width / 2
        val y = viewLocation[1] + imageView.height
        return listOf(x, y)
    }

    /**
     * Both observers are bound to viewLifecycleOwner, so they stop when the view is destroyed and
     * are added again if the view is recreated.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Acts on each app choice made by startLivestream and runs the launch, saves the choice,
        // and sends three analytics uploads.
        viewModel.connectedApp.observe(viewLifecycleOwner, { connectedApp: VideoCallApp? ->
            connectedApp?.run {
                // Clearing the value makes the event one-shot: the observer fires again with null,
                // which run skips, and a recreated view will not launch the app a second time.
                viewModel.connectedApp.value = null
                // A finishing or destroyed activity can neither show the dialog nor start the app,
                // so the whole launch is skipped.
                if (!requireActivity().isFinishing && !requireActivity().isDestroyed) {
                    val activity = requireActivity()
                    val packageName = getString(packageNameRes)
                    aoaDialogController.appUrl = packageName
                    val aoaEnabled = PreferenceManager.getDefaultSharedPreferences(activity)
                        .getBoolean(activity.getString(R.string.aoa_pref_key), false)
                    val logTag = LivestreamWarningFragment.TAG
                    Logger.log(
                        3,
                        logTag,
                        "checkCurrentAudioMode: isAoaSupported = ${DeviceStateStore.getInstance().robotInfo.value?.aoaProtocolSupported}"
                    )
                    val powerAdapterConnected =
                        DeviceStateStore.getInstance().robotInfo.value?.powerAdapterConnected ?: false
                    Logger.log(3, logTag, "powerAdapterConnected = $powerAdapterConnected")
                    // Without a power adapter, ask before switching the audio to AOA
                    if (aoaEnabled && !powerAdapterConnected) {
                        Logger.log(3, logTag, "opening AOA dialog")
                        val fragmentManager = activity.supportFragmentManager
                        val title = ConfirmDialogFragment.StringDescriptor(R.string.dialog_title_aoa, null)
                        val cancelText = ConfirmDialogFragment.StringDescriptor(R.string.dialog_cancel_aoa, null)
                        // Runs when the user confirms, with the controller and the activity; it is
                        // put in the bundle as a Serializable, so it must stay serializable.
                        val positiveButtonAction = DialogConfirmAction(aoaDialogController, activity)
                        val dialog = ConfirmDialogFragment()
                        val arguments = Bundle()
                        // Only the title and the negative button get text; message and positive
                        // button are put as null.
                        arguments.putInt(ConfirmDialogFragment.EXTRA_DIALOG_ID, 0)
                        arguments.putParcelable(ConfirmDialogFragment.EXTRA_TITLE, title)
                        arguments.putParcelable(ConfirmDialogFragment.EXTRA_MESSAGE, null)
                        arguments.putParcelable(ConfirmDialogFragment.EXTRA_POSITIVE_BUTTON, null)
                        arguments.putParcelable(ConfirmDialogFragment.EXTRA_NEGATIVE_BUTTON, cancelText)
                        arguments.putBoolean(ConfirmDialogFragment.EXTRA_CANCELABLE, true)
                        arguments.putSerializable(ConfirmDialogFragment.EXTRA_POSITIVE_CLICK, positiveButtonAction)
                        dialog.arguments = arguments
                        // Stored so the loading observer below can find this dialog, dismiss it
                        // and start the app itself.
                        aoaDialogController.launchHelper = dialog
                        dialog.showDialog(fragmentManager)
                    } else {
                        aoaDialogController.startLaunchingApp(activity, aoaEnabled)
                    }
                    // Sets the capture mode to HOME and the landing screen preference to 0, so a
                    // later start comes back to this screen.
                    CaptureSettings.mode = CaptureType.HOME
                    CaptureSettings.preferences
                        .edit()
                        .putInt(
                            activity.getString(R.string.landing_screen_pref_key),
                            0
                        )
                        .apply()
                    (DevicePrefs.prefs.value as SharedPreferences)
                        .edit()
                        .putInt("livestream_app_enum", connectedApp.id)
                        .apply()

                    // analytics event
                    val deviceAnalyticsData = DeviceTelemetry.collectDeviceStatus()
                    // The when has no else branch, so it must cover every VideoCallApp value; a
                    // new value would not compile until a name is added here and in the three
                    // other mappings below.
                    val mediaType = when (connectedApp) {
                        VideoCallApp.zoom -> "zoom"
                        VideoCallApp.google_meet -> "googleMeets"
                        VideoCallApp.hangout -> "googleHangouts"
                        VideoCallApp.ms_teams -> "msTeams"
                        VideoCallApp.webex -> "webex"
                    }
                    val linkInfo = DeviceStateStore.getInstance().linkInfo
                    val robotInfo = DeviceStateStore.getInstance().robotInfo
                    val markersInfo = DeviceStateStore.getInstance().markers.value
                    val primaryMarker = markersInfo?.find { it.isPrimary }
                    // Branches are tried in order and the first match wins. For example, a link
                    // that is not connected but is in wireless state gives "integratedLink" even
                    // while tracking. With no match the value is empty.
                    val audioType = when {
                        linkInfo.value?.isConnected != true && linkInfo.value?.isLinkWirelessState == true -> "integratedLink";
                        robotInfo.value?.isMarkerLowFrequency == true && robotInfo.value?.isTracking == true -> "integrated";
                        primaryMarker?.isExternalMic == true && robotInfo.value?.isTracking == true -> "traditional"
                        robotInfo.value?.usbSpeakersConnected == true && robotInfo.value?.isTracking == true -> "standalone"
                        else -> ""
                    }

                    // Each upload runs only when the session has a token; without one the event is
                    // dropped with no retry.
                    AccountHelper.INSTANCE.session.token?.let { token ->
                        MelvofenCloudApiHelper.createApi(MelvofenCapture.application, token)
                            .trackLivestreamEvent(
                                "swLivestreamAppUsed",
                                deviceAnalyticsData.baseFirmware,
                                deviceAnalyticsData.baseGen,
                                deviceAnalyticsData.markersPaired,
                                deviceAnalyticsData.primaryMarkerFw,
                                mediaType,
                                audioType
                            ).enqueue(PushAnalyticsCallback())
                    }

                    // The team event is sent only for users with a team name. It uses
                    // display-style names and its own audio mapping, which has no primary-marker
                    // branch and falls back to "Traditional" instead of an empty string.
                    val teamId = AccountHelper.INSTANCE.session.user?.teamName
                    if (teamId != null) {
                        val accountType = when (connectedApp) {
                            VideoCallApp.zoom -> "Zoom"
                            VideoCallApp.google_meet -> "Google Meet"
                            VideoCallApp.hangout -> "Google Hangouts"
                            VideoCallApp.ms_teams -> "MS Teams"
                            VideoCallApp.webex -> "Webex"
                        }
                        // Seconds since the epoch, the same unit the battery entries below use.
                        val timeStamp = System.currentTimeMillis() / 1000
                        val robotInfo = DeviceStateStore.getInstance().robotInfo
                        val linkInfo = DeviceStateStore.getInstance().linkInfo
                        val audioType = when {
                            linkInfo.value?.isConnected != true && linkInfo.value?.isLinkWirelessState == true -> "Link"
                            robotInfo.value?.isMarkerLowFrequency == true && robotInfo.value?.isTracking == true -> "Integrated"
                            robotInfo.value?.usbSpeakersConnected == true && robotInfo.value?.isTracking == true -> "Speakers"
                            else -> "Traditional"
                        }
                        AccountHelper.INSTANCE.session.token?.let { token ->
                            MelvofenCloudApiHelper.createApi(MelvofenCapture.application, token).startLivestream(
                                accountType,
                                timeStamp,
                                audioType
                            ).enqueue(TeamMemberAnalyticsCallback())
                        }
                    }

                    val baseInfo = DeviceStateStore.getInstance().robotInfo.value
                    // With no stored lastUpdate, time is 0 and timeInternal becomes the current
                    // epoch seconds. Example: now 1000 and lastUpdate 400 give timeInternal 600.
                    val baseTime = DevicePrefs.lastUpdate ?: 0L
                    // The gen value maps generation names G2 to G4 onto 2 to 4; a null robot info
                    // or any other name gives -1.
                    val robotBattery = mapOf(
                        "time" to baseTime.toInt(),
                        "timeInternal" to ((System.currentTimeMillis() / 1000) - baseTime).toInt(),
                        "device" to "robot",
                        "robotUid" to (baseInfo?.serialUid ?: ""),
                        "gen" to when (baseInfo?.generation?.name) {
                            "MELVOFEN_G2" -> 2
                            "MELVOFEN_G3" -> 3
                            "MELVOFEN_G4" -> 4
                            else -> -1
                        },
                        "firmware" to (baseInfo?.dectFirmwareVersion ?: ""),
                        "event" to "base_battery_level",
                        "moment" to "livestream_app_start",
                        "batteryLevel" to (baseInfo?.baseBattery ?: 0),
                    )
                    val markers = DeviceStateStore.getInstance().markers.value
                    val markerBaseInfo = DeviceStateStore.getInstance().robotInfo.value
                    val markerTime = DevicePrefs.lastUpdate ?: 0L
                    val now = System.currentTimeMillis() / 1000
                    // One map per marker, numbered from 1 in list order; no markers gives an empty
                    // list and only the base entry is sent.
                    val markerBatteries = ArrayList<Map<String, Any>>()
                    if (markers != null) {
                        markers.forEachIndexed { i, markerInfo ->
                            markerBatteries.add(
                                mapOf(
                                    "time" to markerTime.toInt(),
                                    "timeInternal" to (now - markerTime).toInt(),
                                    "device" to "marker",
                                    "robotUid" to (markerBaseInfo?.serialUid ?: ""),
                                    "gen" to when (markerBaseInfo?.generation?.name) {
                                        "MELVOFEN_G2" -> 2
                                        "MELVOFEN_G3" -> 3
                                        "MELVOFEN_G4" -> 4
                                        else -> -1
                                    },
                                    "firmware" to (markerInfo.fwVersionStr ?: ""),
                                    "event" to "marker_battery_level",
                                    "moment" to "livestream_app_start",
                                    "markerNumber" to (i + 1),
                                    "batteryLevel" to (markerInfo.batteryLevel ?: 0),
                                )
                            )
                        }
                    }
                    // Marker entries first, the base entry last
                    val body = markerBatteries + robotBattery

                    // The client id resource is sent with the body, and the upload again needs a
                    // session token.
                    with(BatteryDataAnalytic(MelvofenCapture.application.getString(R.string.client_id), body)) {
                        AccountHelper.INSTANCE.session.token?.let { token ->
                            MelvofenCloudApiHelper.createApi(MelvofenCapture.application, token)
                                .uploadBatteryLog(this).enqueue(BatteryAnalyticsCallback())
                        }
                    }
                }
            }
        })

        // Tracks changes to the loading flag. When it turns true while the AOA dialog is still
        // showing, the dialog is closed and the app launch goes ahead with AOA on, with no need
        // for the user to press confirm.
        viewModel.loading.observe(viewLifecycleOwner, { loading: Boolean? ->
            val activity = requireActivity()
            // Compared with the last value seen, so repeated equal values do nothing. A null
            // loading differs from true, so it is stored but launches nothing.
            if (aoaDialogController.aoaMode != loading) {
                aoaDialogController.aoaMode = loading
                if (loading == true) {
                    val dialog = aoaDialogController.launchHelper
                    // isAdded guards against a dialog that was already dismissed or never
                    // attached; launchHelper is then cleared so a later true cannot launch again.
                    if (dialog != null && dialog.isAdded) {
                        aoaDialogController.launchHelper?.dismiss()
                        aoaDialogController.launchHelper = null
                        aoaDialogController.startLaunchingApp(activity, true)
                    }
                }
            }
        })
    }

    /**
     * Ids not listed are ignored. A null view matches no branch.
     */
    override fun onClick(v: View?) {
        val defaultApp = VideoCallApp.zoom
        when (v?.id) {
            R.id.img_zoom -> startLivestream(defaultApp)
            R.id.img_google_meet -> startLivestream(VideoCallApp.google_meet)
            R.id.img_hangout -> startLivestream(VideoCallApp.hangout)
            R.id.img_ms_team -> startLivestream(VideoCallApp.ms_teams)
            R.id.img_webex -> startLivestream(VideoCallApp.webex)
            R.id.img_learn_more -> {
                val context = requireActivity()
                // With no activity to handle the link, a short toast is shown instead of a crash.
                try {
                    val i = Intent(
                        Intent.ACTION_VIEW, Uri.parse(
                            "https://support.example/hc/en-us/articles/360002437254-Audio-Setup-for-Live-Streaming"
                        )
                    )
                    i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(i)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(context, R.string.no_browser_found, Toast.LENGTH_SHORT).show()
                }
            }

            // Falls back to the default app when no stored id matches any VideoCallApp.
            R.id.img_last_live_stream_app -> startLivestream(getSelectedApp() ?: defaultApp)
            R.id.img_other_app -> {
                // Recording showAllApps in the shared view model keeps the full list visible when
                // onResume runs again.
                viewModel.showAllApps = true
                viewDataBinding.viewAllApps.root.visibility = View.VISIBLE
            }

            // Opens robot onboarding without the first-time intro.
            R.id.view_robot_not_connected -> {
                val activity = requireActivity()
                val i = Intent(activity, OnboardingRobotActivity::class.java)
                i.putExtra(OnboardingRobotActivity.extraFirstIntro, false)
                activity.startActivity(i)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Inflates with the fragment's own layoutInflater rather than the inflater passed in.
        viewDataBinding = DataBindingUtil.inflate(
            layoutInflater,
            R.layout.fragment_home_screen,
            container,
            false
        )
        // Needed so data-bound LiveData expressions in the layout update with the view lifecycle.
        viewDataBinding.setLifecycleOwner(viewLifecycleOwner)
        return viewDataBinding.root
    }

    /**
     * Makes the activity toolbar visible again, undoing the hide done in onResume.
     */
    override fun onDestroy() {
        super.onDestroy()
        requireActivity().findViewById<Toolbar>(R.id.toolbar_actionbar).visibility = View.VISIBLE
    }

    /**
     * Hides any open tip and removes every global layout listener that onResume added, on the same
     * views, so the icon lookups below must find the same views again.
     */
    override fun onPause() {
        super.onPause()
        hideTip()
        viewDataBinding.textTipPointer.viewTreeObserver
            .removeOnGlobalLayoutListener(tipPointerLayoutListener)
        viewDataBinding.clTextTip.viewTreeObserver.removeOnGlobalLayoutListener(tipLayoutListener)
        val rootView = viewDataBinding.robotPanelView.rootView
        rootView.findViewById<ImageView>(R.id.warn_icon_link).viewTreeObserver
            .removeOnGlobalLayoutListener(linkIconLayoutListener)
        rootView.findViewById<ImageView>(R.id.warn_icon_usb).viewTreeObserver
            .removeOnGlobalLayoutListener(usbIconLayoutListener)
        rootView.findViewById<ImageView>(R.id.warn_icon_speaker).viewTreeObserver
            .removeOnGlobalLayoutListener(speakerIconLayoutListener)
        rootView.findViewById<ImageView>(R.id.warn_icon_headphones).viewTreeObserver
            .removeOnGlobalLayoutListener(headphonesIconLayoutListener)
    }

    /**
     * Runs on every return to this screen, which is also how a livestream left pending by
     * onboarding picks up again.
     */
    override fun onResume() {
        super.onResume()

        requireActivity().findViewById<Toolbar>(R.id.toolbar_actionbar).visibility = View.GONE

        // The last app is shown on its own only when one is stored and the user has not asked for
        // the full list. Otherwise the full list is shown.
        getSelectedApp()
            ?.takeIf { !viewModel.showAllApps }
            ?.let { lastSelectedApp ->
                viewDataBinding.viewAllApps.root.visibility = View.GONE
                // Both whens have no else branch, so each must map every VideoCallApp value to a
                // logo and a name.
                val drawableId: Int = when (lastSelectedApp) {
                    VideoCallApp.zoom -> R.drawable.ic_logo_zoom_big
                    VideoCallApp.google_meet -> R.drawable.ic_logo_google_meet_big
                    VideoCallApp.hangout -> R.drawable.ic_logo_hangouts_big
                    VideoCallApp.ms_teams -> R.drawable.ic_logo_ms_team_big
                    VideoCallApp.webex -> R.drawable.ic_logo_webex_big
                }
                viewDataBinding.imgLastLiveStreamApp.setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        drawableId
                    )
                )
                val stringId: Int = when (lastSelectedApp) {
                    VideoCallApp.zoom -> R.string.zoom
                    VideoCallApp.google_meet -> R.string.google_meet
                    VideoCallApp.hangout -> R.string.google_hangouts
                    VideoCallApp.ms_teams -> R.string.microsoft_teams
                    VideoCallApp.webex -> R.string.webex
                }
                viewDataBinding.textAppName.text = getString(stringId)
            } ?: run {
            viewDataBinding.viewAllApps.root.visibility = View.VISIBLE
        }

        // Listeners are added on every resume and removed on every pause, so they are never
        // registered twice.
        viewDataBinding.textTipPointer.viewTreeObserver
            .addOnGlobalLayoutListener(tipPointerLayoutListener)
        viewDataBinding.clTextTip.viewTreeObserver.addOnGlobalLayoutListener(tipLayoutListener)
        val rootView = viewDataBinding.robotPanelView.rootView
        rootView.findViewById<ImageView>(R.id.warn_icon_link).viewTreeObserver
            .addOnGlobalLayoutListener(linkIconLayoutListener)
        rootView.findViewById<ImageView>(R.id.warn_icon_usb).viewTreeObserver
            .addOnGlobalLayoutListener(usbIconLayoutListener)
        rootView.findViewById<ImageView>(R.id.warn_icon_speaker).viewTreeObserver
            .addOnGlobalLayoutListener(speakerIconLayoutListener)
        rootView.findViewById<ImageView>(R.id.warn_icon_headphones).viewTreeObserver
            .addOnGlobalLayoutListener(headphonesIconLayoutListener)

        // Set by startLivestream before it opens onboarding. After the user comes back, the flag
        // is cleared first, so the warning shows once, and the warning dialog then continues with
        // the app kept in pendingListener.
        if (viewModel.pendingLivestream) {
            viewModel.pendingLivestream = false
            LivestreamWarningFragment.show(requireActivity().supportFragmentManager)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Weak, so the panel view can call back into this fragment without keeping it reachable.
        viewDataBinding.robotPanelView.fragmentRef = WeakReference(this)

        val resources = resources
        // Looks the status bar height up by name in the platform resources; a missing resource
        // gives an id of 0.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        statusBarHeight = if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0

        // Record, reset and dismiss actions go through listener classes that get this fragment.
        viewDataBinding.clRecord.setOnClickListener(CaptureStartListener(this))
        viewDataBinding.imgIconLampRecord.setOnClickListener(ResetClickListener(this))
        viewDataBinding.imgIconLampLive.setOnClickListener(DismissClickListener(this))

        (viewDataBinding.viewAllApps.imgZoom as View).setOnClickListener(this)
        viewDataBinding.viewAllApps.imgGoogleMeet.setOnClickListener(this)
        viewDataBinding.viewAllApps.imgHangout.setOnClickListener(this)
        (viewDataBinding.viewAllApps.imgMsTeam as View).setOnClickListener(this)
        (viewDataBinding.viewAllApps.imgWebex as View).setOnClickListener(this)
        (viewDataBinding.viewAllApps.imgLearnMore as View).setOnClickListener(this)
        viewDataBinding.imgLastLiveStreamApp.setOnClickListener(this)
        viewDataBinding.imgOtherApp.setOnClickListener(this)
        viewDataBinding.viewRobotNotConnected.root.setOnClickListener(this)

        viewDataBinding.closeTipImage.setOnClickListener(HelpClickListener(this))

        // The three observers receive this fragment and drive the panel from connection status,
        // the robot list and the panel state.
        viewModel.connectionStatus.observe(viewLifecycleOwner, RobotStatusObserver(this))
        viewModel.robotList.observe(viewLifecycleOwner, RobotListObserver(this))
        viewModel.panelState.observe(viewLifecycleOwner, RobotPanelStateObserver(this))
    }

    /**
     * Matches the stored value against each VideoCallApp id, not its position. The default -1 or
     * an unknown id gives null.
     */
    private fun getSelectedApp(): VideoCallApp? {
        val ordinal = (DevicePrefs.prefs.value as SharedPreferences).getInt("livestream_app_enum", -1)
        return VideoCallApp.values().find { it.id == ordinal }
    }

    /**
     * Marks the first recording click as done before opening the video onboarding in recording
     * mode.
     */
    fun showRecordingOnboarding() {
        viewModel.prefs
            .edit()
            .putBoolean(getString(R.string.first_click_recording_key), true)
            .apply()

        val activity = requireActivity()
        // defaultMode is static, so it must be set before the activity starts, because the
        // onboarding screen reads it from there.
        OnboardingVideoBaseFragment.defaultMode = OnboardingVideoBaseFragment.OnboardingVideoMode.RECORDING
        activity.startActivity(Intent(activity, OnboardingVideoActivity::class.java))
    }

    /**
     * Returns early with no feedback unless the generation is G3 or later and the connection
     * status reports tracking.
     */
    private fun startLivestream(app: VideoCallApp) {
        // Livestreaming needs a G3 or newer robot in the right state
        val livestreamSupported =
            DeviceStateStore.getInstance().currentGeneration() >= MelvofenGeneration.MELVOFEN_G3 &&
                    viewModel.connectionStatus.value?.isTracking == true
        if (!livestreamSupported) return

        // Stored before any branch so that the warning dialog, whether shown now or after
        // onboarding, knows which app to start.
        LivestreamWarningFragment.pendingListener = app
        // The first attempt goes to onboarding and is resumed from onResume. Later attempts launch
        // directly once the warning has been seen, and show the warning otherwise.
        if (!viewModel.prefs.getBoolean(
                getString(R.string.first_click_livestreaming_key),
                false
            )
        ) {
            viewModel.pendingLivestream = true
            openLivestreamOnboarding()
        } else if (viewModel.hasSeenLivestreamWarn(requireContext())) {
            viewModel.connectedApp.value = app
        } else {
            LivestreamWarningFragment.show(requireActivity().supportFragmentManager)
        }
    }

    /**
     * Sets the first-livestream-click flag, so the next startLivestream call skips onboarding even
     * if the user leaves it early.
     */
    fun openLivestreamOnboarding() {
        viewModel.prefs
            .edit()
            .putBoolean(getString(R.string.first_click_livestreaming_key), true)
            .apply()

        val activity = requireActivity()
        OnboardingVideoBaseFragment.defaultMode =
            OnboardingVideoBaseFragment.OnboardingVideoMode.LIVESTREAMING
        activity.startActivity(Intent(activity, OnboardingVideoActivity::class.java))
    }

    private fun showTip(text: String) {
        viewDataBinding.textTipPointer.visibility = View.VISIBLE
        viewDataBinding.clTextTip.visibility = View.VISIBLE
        viewDataBinding.textTip.text = text
    }

    /**
     * Uses the cached icon center and tip sizes. The pointer is centered on the icon's x, and the
     * text box ends 25 dp right of it. Both y values drop the status bar height, because
     * getLocationOnScreen counts from the top of the screen. Example at 2 px per dp: center [120,
     * 230], pointer width 20 and status bar 24 give pointer x 110 and y 208.
     */
    private fun positionTip(position: List<Int>?) {
        val pointerYOffset = dpToPx(requireContext(), 1f)
        val textXOffset = dpToPx(requireContext(), 25f)

        viewDataBinding.textTipPointer.x = (position?.get(0)!! - (tipPointerWidth / 2)).toFloat()
        viewDataBinding.textTipPointer.y =
            position[1] + pointerYOffset.toFloat() - statusBarHeight
        viewDataBinding.clTextTip.x =
            position[0] + textXOffset.toFloat() - tipWidth
        viewDataBinding.clTextTip.y =
            position[1] + pointerYOffset.toFloat() + tipPointerHeight - statusBarHeight
    }

    fun hideTip() {
        viewDataBinding.textTipPointer.visibility = View.GONE
        viewDataBinding.clTextTip.visibility = View.GONE
    }

    /**
     * BASE and MARKERS start the landscape task on the activity, which assumes a MainActivity
     * host. The other four connector types move the tip to their icon and show it only when text
     * is given. Any other state does nothing.
     */
    fun showTipForState(state: ConnectorType, connectText: String?) {
        when (state) {
            ConnectorType.BASE -> (requireActivity() as MainActivity).startLandscapeTask()
            ConnectorType.LINK -> {
                positionTip(linkIconPositions)
                connectText?.let { showTip(it) }
            }

            ConnectorType.MARKERS -> (requireActivity() as MainActivity).startLandscapeTask()
            ConnectorType.USB -> {
                positionTip(usbIconPositions)
                connectText?.let { showTip(it) }
            }

            ConnectorType.SPEAKER -> {
                positionTip(speakerIconPositions)
                connectText?.let { showTip(it) }
            }

            ConnectorType.HEADPHONES -> {
                positionTip(headphonesIconPositions)
                connectText?.let { showTip(it) }
            }

            else -> {}
        }
    }

    /**
     * Toggles the color panel on the selected fragment, then opens robot onboarding without the
     * intro. The launch is skipped when the host is not a MainActivity.
     */
    override fun onItemSelected(fragment: PriteToFragment) {
        fragment.toggleColorPanelShownState()

        (requireActivity() as? MainActivity)?.run {
            Intent(this, OnboardingRobotActivity::class.java).apply {
                putExtra(OnboardingRobotActivity.extraFirstIntro, false)
                startActivity(this)
            }
        }
    }

    companion object {
        /**
         * Exposed as a static field for Java callers. The value is the class's fully qualified
         * name.
         */
        @JvmField
        val TAG = HomeScreenFragment::class.java.name

    }
}

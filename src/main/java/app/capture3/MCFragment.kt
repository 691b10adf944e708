/*
 * A dialog fragment that runs the screen for a multi-participant capture session. Before it asks
 * the shared view model's controller for keys, it checks storage, any running capture, the network
 * and the participants. It then shows a five-character PIN, a horizontal participant list, or an
 * error panel with retry or sign-in buttons. Session and connection updates arrive through the
 * activity-scoped CaptureViewModel's LiveData, which is observed in onActivityCreated.
 * Upload-progress and no-connection callbacks from the cloud API helper, and capture start and
 * stop events from CaptureManager, are registered in onStart and released in onStop, so they only
 * reach the fragment between those two calls. The binding exists only from onCreateView to
 * onDestroyView, and most helpers dereference it with !!.
 */
package app.capture3

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayoutMediator
import com.melvofen.android.R
import com.melvofen.android.capture.multitrack.CaptureManager
import com.melvofen.android.capture.ui.CaptureActivity
import com.melvofen.android.login.LoginActivity
import com.melvofen.android.utils.Logger
import com.melvofen.android.utils.NetworkUtils
import app.api.callback.NoConnectionListener
import app.api.callback.ProgressListener2
import app.api.callback.MelvofenCloudApiHelper
import app.capture2.EventSource
import app.databinding.FragmentMcBinding
import app.events2.EventSubscriber
import app.login.AbstractAuthenticationActivity
import app.login.AccountHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.storage.StorageMonitor
import app.capture.event.CaptureEvent
import app.capture.status.EventType

class MCFragment :
    DialogFragment(),
    ProgressListener2,
    NoConnectionListener,
    EventSubscriber {
    /**
     * Null outside the view's lifetime; it is cleared in onDestroyView so the fragment holds no
     * views after they are destroyed.
     */
    private var binding: FragmentMcBinding? = null
    /**
     * Scoped to the host activity, so the connection flag, participants, stream key and event type
     * outlive one instance of this dialog.
     */
    val viewModel: CaptureViewModel by activityViewModels()

    private lateinit var studentsAdapter: StudentAdapter
    /**
     * Read from the arguments in onCreate. When true, the mode pager is not set up and the
     * screencast link and share button are shown instead.
     */
    private var screencast = false
    /**
     * Typed as EventSource, but it is cast to CaptureManager wherever capturing, stop, subscribe
     * or unsubscribe is needed.
     */
    private lateinit var captureManager: EventSource

    private var snackbar: Snackbar? = null
    /**
     * While true, onNoConnection does not replace the screen with the no-internet error. It is set
     * when the no-connection countdown starts and cleared by a session result, by the device
     * connecting, or by onStop.
     */
    var waitingForConnection = false
    /**
     * Non-null only while a countdown runs; the null check at the no-connection status keeps a
     * repeated status from starting a second timer.
     */
    private var connectionTimer: CountDownTimer? = null

    /**
     * Last code passed to showError, 0 until the first error. While it equals
     * ERROR_CAPTURE_IN_PROGRESS, the device-connected observer leaves the error panel in place.
     */
    private var errorType: Int = 0

    /**
     * Only capture start and stop events are delivered to onEvent.
     */
    override fun getSubscribedEventTypes(): Array<EventType> {
        return arrayOf(EventType.STARTED, EventType.STOPPED)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Acts only on a true value; the false writes from onResume and the try-again button pass
        // through here without effect.
        viewModel.isDeviceConnected.observe(viewLifecycleOwner, Observer {
            if (it == true) {
                // Unless a capture-in-progress error is showing, connecting swaps the PIN and
                // error panel for the refreshed participant list and ends any wait for a
                // connection.
                if (viewModel.isDeviceConnected.value == true && errorType != ERROR_CAPTURE_IN_PROGRESS) {
                    updateStudents()
                    binding!!.pinCodeView.visibility = View.GONE

                    hideErrorView()
                    binding!!.tryAgainView.visibility = View.VISIBLE

                    waitingForConnection = false
                    hideProgressBar()
                    updateContentVisibility()
                }
            }
        })
        // The list arrives as a complete snapshot, so the adapter contents are replaced wholesale
        // and every item is redrawn.
        viewModel.participants.observe(viewLifecycleOwner, Observer { list: List<StudentState> ->
            studentsAdapter.students.clear()
            studentsAdapter.students.addAll(list)
            studentsAdapter.notifyDataSetChanged()
        })
        viewModel.status.observe(viewLifecycleOwner, object : Observer<McEventInfo> {
            override fun onChanged(info: McEventInfo?) {
                if (info == null) return
                val binding = binding!!
                // 1001: session results, 1002: connection state changes
                if (info.code == 1001) {
                    // A session result carries MCSessionData as a parcelable under this key; a
                    // student-update result only refreshes which panel is visible.
                    if (info.data.containsKey("com.melvofen.android.capture.mc.CONNECT_MC_RESULT_DATA")) {
                        val sessionData: MCSessionData? =
                            info.data.getParcelable("com.melvofen.android.capture.mc.CONNECT_MC_RESULT_DATA")
                        // Applied only while the device is not yet connected, so a repeated result
                        // after connecting does not reset the screen back to the PIN.
                        if (viewModel.isDeviceConnected.value != true) {
                            // The intro popup is tracked per account through a preference keyed by
                            // the session's remote id; without a remote id, neither the popup nor
                            // the flag is touched.
                            AccountHelper.INSTANCE.getSession().remoteId?.let {
                                // A delegated local, so the assignment at the end goes through
                                // PreferenceProperty rather than setting a plain variable.
                                var showIntroPopup by PreferenceProperty(
                                    requireActivity(),
                                    PREF_MC_SHOW_INTRO_POPUP,
                                    false,
                                    it
                                )
                                if (!showIntroPopup) {
                                    // When fragmentManager is null the popup is skipped, but the
                                    // flag is still set below.
                                    fragmentManager?.let { manager ->
                                        IntroMcDialogFragment().show(
                                            manager,
                                            IntroMcDialogFragment.TAG
                                        )

                                    }
                                    showIntroPopup = true
                                }
                            }

                            hideProgressBar()
                            hideTryAgain()
                            hideErrorView()
                            // The public PIN code is both displayed and stored as
                            // viewModel.eventType, which loadContent shows again when participants
                            // already exist.
                            val eventType = sessionData?.publicPinCode
                            showPin(eventType)
                            if (binding.pinCodeView.visibility == View.GONE) {
                                binding.pinCodeView.visibility = View.VISIBLE
                            }
                            updateContentVisibility()
                            // The private code is kept in the view model and never displayed.
                            viewModel.streamKey = sessionData?.privatePinCode
                            viewModel.eventType = eventType
                            // A session result ends any no-connection countdown and the wait it
                            // started.
                            connectionTimer?.cancel()
                            connectionTimer = null
                            waitingForConnection = false
                        }
                    } else if (info.data.containsKey("com.melvofen.android.capture.mc.UPDATE_STUDENT_RESULT_DATA")) {
                        updateContentVisibility()
                    }
                } else if (info.code == 1002) {
                    if (info.data.containsKey("com.melvofen.android.capture.mc.NO_CONNECTION_KEY")) {
                        // Starts a 60-second countdown ticking every second, with this fragment
                        // passed to the timer.
                        if (connectionTimer == null) {
                            waitingForConnection = true
                            connectionTimer = TickCountDownTimer(
                                this@MCFragment, 60_000,
                                1000
                            )
                            connectionTimer?.start()
                        }
                    } else if (info.data.containsKey("com.melvofen.android.capture.mc.CONNECTION_LOST_KEY")) {
                        // Uses a custom 60000 ms duration; the reference is kept so a later
                        // connection-acquired status or onStop can dismiss it.
                        snackbar = Snackbar.make(
                            binding.root,
                            getString(R.string.mc_fragment_loss_internet_connection),
                            60_000
                        )
                        snackbar?.show()
                    } else if (info.data.containsKey("com.melvofen.android.capture.mc.CONNECTION_ACQUIRE_KEY")) {
                        snackbar?.dismiss()
                        // Content visibility is refreshed only if the progress bar was still
                        // showing when the connection came back.
                        if (binding.progressBarView.visibility == View.VISIBLE) {
                            hideProgressBar()
                            updateContentVisibility()
                        }
                    } else if (info.data.containsKey("com.melvofen.android.capture.mc.CONNECTION_EXPIRE_KEY")) {
                        // Setting true notifies the connected observer above, which refreshes the
                        // participants, and then any running capture is stopped.
                        viewModel.isDeviceConnected.value = true
                        if ((captureManager as CaptureManager).capturing) {
                            (captureManager as CaptureManager).stop()
                        }
                    }
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Defaults to false when there are no arguments.
        screencast = arguments?.getBoolean(ARG_SCREENCAST, false) ?: false
        captureManager = CaptureManager.InstanceHolder.instance
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent; the root must be a FrameLayout because of the cast below.
        val view = inflater.inflate(R.layout.fragment_mc, null, false)

        // Every view of the layout is required; a missing one fails with its resource name
        fun <T : View> bindView(id: Int): T = view.findViewById<T>(id)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        val rootView = view as FrameLayout
        // rootView appears twice because the binding constructor takes the root both as its root
        // and as a named view, in the argument order of that constructor.
        binding = FragmentMcBinding(
            rootView,
            bindView(R.id.error_btn_sign_in),
            bindView(R.id.error_text),
            bindView(R.id.error_view),
            bindView(R.id.icon_close),
            bindView(R.id.img_pin_background),
            bindView(R.id.img_videocam_off),
            bindView(R.id.mainView),
            bindView(R.id.mc_pin_code_refresh),
            bindView(R.id.mc_pin_code_refresh2),
            bindView(R.id.mc_pin_code_title),
            bindView(R.id.mc_pin_code_title_large),
            bindView(R.id.pin_code_view),
            bindView(R.id.placeholder_layout),
            bindView(R.id.placeholder_pager),
            bindView(R.id.progressBar),
            bindView(R.id.progressBarView),
            rootView,
            bindView(R.id.studentsListView),
            bindView(R.id.tabDots),
            bindView(R.id.text_pin1),
            bindView(R.id.text_pin2),
            bindView(R.id.text_pin3),
            bindView(R.id.text_pin4),
            bindView(R.id.text_pin5),
            bindView(R.id.text_pin_large1),
            bindView(R.id.text_pin_large2),
            bindView(R.id.text_pin_large3),
            bindView(R.id.text_pin_large4),
            bindView(R.id.text_pin_large5),
            bindView(R.id.text_placeholder_title),
            bindView(R.id.text_screencast_link),
            bindView(R.id.text_screencast_share),
            bindView(R.id.tryAgainView)
        )

        // Makes the dialog window transparent with no title; on devices other than large tablets,
        // the dialog is pinned to the bottom of the screen.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        if (!this.resources.getBoolean(R.bool.isLargeTablet)) {
            dialog?.window?.setGravity(Gravity.BOTTOM)
        }
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // Coming back to the foreground while connected resets the flag and reloads, so the PIN or
        // participants are fetched again; the false write does nothing in the observer.
        if (viewModel.isDeviceConnected.value == true) {
            viewModel.isDeviceConnected.value = false
            hideErrorView()
            showProgressBar()
            loadContent()
        }
    }

    override fun onStart() {
        super.onStart()
        MelvofenCloudApiHelper.uploadListener = this
        MelvofenCloudApiHelper.connectionListener = this
        (captureManager as CaptureManager).subscribe(this)
        // Loads only when not connected; in the connected case, onResume, which runs after
        // onStart, does the reload.
        if (viewModel.isDeviceConnected.value != true) {
            loadContent()
        }
    }

    override fun onStop() {
        super.onStop()
        MelvofenCloudApiHelper.uploadListener = null
        MelvofenCloudApiHelper.connectionListener = null
        (captureManager as CaptureManager).unsubscribe(this)
        snackbar?.dismiss()
        connectionTimer?.cancel()
        connectionTimer = null
        waitingForConnection = false
        // Restores the library button that loadContent hid.
        setLibraryButtonVisible(true)
    }

    private fun hideErrorView() {
        binding!!.errorView.visibility = View.GONE
    }

    private fun hideMainView() {
        binding!!.mainView.visibility = View.GONE
        binding!!.placeholderLayout.visibility = View.GONE
    }

    private fun hideProgressBar() {
        binding!!.progressBarView.visibility = View.GONE
    }

    private fun hideTryAgain() {
        binding!!.tryAgainView.visibility = View.GONE
    }

    /**
     * Records the code and swaps the main and progress views for the error panel. The sign-in
     * button shows only for ERROR_NOT_SIGNED_IN, and try-again shows only for no internet or no
     * storage. For example, code 4 shows the unsupported message with neither button, and an
     * unknown code keeps the previous text.
     */
    private fun showError(errorCode: Int) {
        errorType = errorCode
        val binding = binding!!
        if (binding.mainView.visibility == View.VISIBLE) {
            hideMainView()
        }
        hideProgressBar()
        binding.errorView.visibility = View.VISIBLE
        when (errorCode) {
            ERROR_NO_INTERNET ->
                binding.errorText.text =
                    getString(R.string.mc_fragment_no_internet_connection)
            ERROR_NOT_SIGNED_IN ->
                binding.errorText.text =
                    getString(R.string.mc_fragment_not_sign_in_user)
            ERROR_NO_STORAGE ->
                binding.errorText.text =
                    getString(R.string.mc_fragment_no_storage_space)
            ERROR_CAPTURE_IN_PROGRESS ->
                binding.errorText.text =
                    getString(R.string.mc_fragment_no_support_mc)
        }
        binding.errorBtnSignIn.visibility = if (errorCode == ERROR_NOT_SIGNED_IN) View.VISIBLE else View.GONE
        if (errorCode == ERROR_NO_INTERNET || errorCode == ERROR_NO_STORAGE) {
            binding.tryAgainView.visibility = View.VISIBLE
        } else {
            hideTryAgain()
        }
    }

    private fun showPin(eventType: String?) {
        // Requires at least five characters. For "ABCDEFG", A through E fill both rows and F and G
        // are not shown; for null or "ABCD", all ten views are hidden.
        val enabled = eventType != null && eventType.length > 4
        var i = 0
        val textPinList = listOf<TextView>(
            binding!!.textPin1,
            binding!!.textPin2,
            binding!!.textPin3,
            binding!!.textPin4,
            binding!!.textPin5
        )
        val textPinLargeList = listOf<TextView>(
            binding!!.textPinLarge1,
            binding!!.textPinLarge2,
            binding!!.textPinLarge3,
            binding!!.textPinLarge4,
            binding!!.textPinLarge5
        )
        for (textPin in textPinList) {
            textPin.visibility = if (enabled) View.VISIBLE else View.GONE
        }
        for (textPin in textPinLargeList) {
            textPin.visibility = if (enabled) View.VISIBLE else View.GONE
        }
        if (enabled) {
            while (i < textPinList.size) {
                textPinList[i].text = eventType!![i].toString()
                textPinLargeList[i].text = eventType[i].toString()
                i++
            }
        }
    }

    /**
     * Code 204 reloads content only while not connected, code 401 shows the sign-in error, and
     * other codes are ignored. Work is posted to the main thread because the callback's thread is
     * not fixed here.
     */
    override fun onProgress(errorCode: Int) {
        when (errorCode) {
            204 -> {
                runOnUiThread {
                    if (viewModel.isDeviceConnected.value != true) {
                        hideMainView()
                        updateStudents()
                        showProgressBar()
                        loadContent()
                    }
                }
            }
            401 -> runOnUiThread { showError(ERROR_NOT_SIGNED_IN) }
        }
    }

    override fun onNoConnection() {
        runOnUiThread {
            // Suppressed during the no-connection countdown so the error panel does not cover the
            // waiting state.
            if (!waitingForConnection) {
                showError(ERROR_NO_INTERNET)
            }
        }
    }

    /**
     * Posts to the main dispatcher in the view lifecycle scope, so pending actions are cancelled
     * with the view. viewLifecycleOwner requires a view to exist at the time of the call.
     */
    private fun runOnUiThread(action: () -> Unit) {
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            action()
        }
    }

    /**
     * Shared by both refresh buttons: the current session is stopped and new keys are requested
     * asynchronously. With no controller, only the views change.
     */
    private fun onRetryClick() {
        hideMainView()
        updateStudents()
        showProgressBar()
        viewModel.mcController?.apply {
            stopSession()
            doAsync(RefreshKeysAction(this))
        }
    }

    /**
     * Has no effect unless the host is a CaptureActivity.
     */
    private fun setLibraryButtonVisible(visible: Boolean) {
        val hintLayout = (activity as? CaptureActivity)?.hintLayout
        hintLayout?.setForceLibraryButtonInvisible(!visible)
    }

    /**
     * Checks run in order: storage, then an active capture, then the network, then participants.
     * With no storage and no network, only the storage error shows. Without participants, keys are
     * requested and the result returns as status 1001; otherwise the saved PIN is shown again.
     */
    fun loadContent() {
        setLibraryButtonVisible(false)
        if (binding!!.mainView.visibility == View.VISIBLE) {
            hideMainView()
        }
        if (binding!!.tryAgainView.visibility == View.VISIBLE) {
            hideTryAgain()
        }
        when {
            StorageMonitor.isUnsupported(requireContext()) -> {
                showError(ERROR_NO_STORAGE)
            }
            (captureManager as CaptureManager).capturing -> {
                showError(ERROR_CAPTURE_IN_PROGRESS)
            }
            !NetworkUtils.isConnected(requireContext()) -> {
                showError(ERROR_NO_INTERNET)
            }
            !viewModel.hasParticipants() -> {
                viewModel.mcController?.apply {
                    doAsync(GenerateKeysAction(this))
                }
            }
            else -> {
                showPin(viewModel.eventType)
            }
        }
    }

    private fun updateContentVisibility() {
        val binding = binding!!
        // Exactly one of the participant list and the placeholder is visible, chosen by whether
        // the view model has a pending state change.
        binding.mainView.visibility = if (viewModel.hasPendingStateChange()) {
            View.VISIBLE
        } else {
            View.GONE
        }
        binding.placeholderLayout.visibility = if (viewModel.hasPendingStateChange()) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    private fun showProgressBar() {
        binding!!.progressBarView.visibility = View.VISIBLE
    }

    /**
     * Same replacement as the participants observer, but it reads the current value; a null value
     * leaves the list untouched.
     */
    private fun updateStudents() {
        val participants = viewModel.participants.value
        if (participants != null) {
            studentsAdapter.students.clear()
            studentsAdapter.students.addAll(participants)
            studentsAdapter.notifyDataSetChanged()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Created here, before onActivityCreated registers the observers that fill it.
        studentsAdapter = StudentAdapter(ArrayList())
        binding!!.studentsListView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        (binding!!.studentsListView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        binding!!.studentsListView.adapter = studentsAdapter
        binding!!.mcPinCodeRefresh.setOnClickListener {
            onRetryClick()
        }
        binding!!.mcPinCodeRefresh2.setOnClickListener {
            onRetryClick()
        }
        // Resets the connected flag and runs the same reload as onResume.
        binding!!.tryAgainView.setOnClickListener {
            viewModel.isDeviceConnected.value = false
            hideErrorView()
            showProgressBar()
            loadContent()
        }
        binding!!.errorBtnSignIn.setOnClickListener {
            val activity = requireActivity()
            val i = Intent(activity, LoginActivity::class.java)
            // Opens login with no ID token and with the extra sign-in option enabled.
            i.putExtra(AbstractAuthenticationActivity.ID_TOKEN_EXTRA, null as String?)
            i.putExtra(AbstractAuthenticationActivity.INCLUDE_GOOGLE_OPTION_EXTRA, true)
            activity.startActivity(i)
        }
        binding!!.iconClose.setOnClickListener {
            dismiss()
        }

        // The mode pager is built only outside screencast mode, and its state is not saved or
        // restored.
        if (!screencast) {
            val adapter = ModePagerAdapter(this)
            binding!!.placeholderPager.adapter = adapter
            binding!!.placeholderPager.isSaveEnabled = false

            // The configure callback is empty, so the tabs act as untitled page dots.
            TabLayoutMediator(binding!!.tabDots, binding!!.placeholderPager) { _, _ ->
            }.attach()
        }

        val isVisible = !screencast
        binding!!.placeholderPager.visibility = if (isVisible) View.VISIBLE else View.GONE
        binding!!.textPlaceholderTitle.setText(
            if (isVisible) R.string.scan_the_code else R.string.screencast_title
        )
        binding!!.textScreencastLink.visibility = if (isVisible) View.GONE else View.VISIBLE
        binding!!.textScreencastShare.visibility = if (isVisible) View.GONE else View.VISIBLE
        binding!!.textScreencastShare.setOnClickListener {
            try {
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "text/plain"
                shareIntent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    getString(R.string.mc_share_screencast_subject)
                )
                // The link is built by prefixing the scheme to a string resource.
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://" + getString(R.string.screencast_link))
                startActivity(shareIntent)
            } catch (e: Exception) {
                Logger.log(Log.ERROR, TAG, e.message)
            }
        }

        // When a state change is already pending, the progress bar is hidden at once.
        if (viewModel.hasPendingStateChange()) {
            hideProgressBar()
        }
    }

    override fun onEvent(event: CaptureEvent) {
        // The PIN refresh button is hidden while a capture runs and shown again when it stops; any
        // other type is only logged.
        val eventType = (event.type as EventType?)
        when (eventType) {
            EventType.STARTED -> binding!!.mcPinCodeRefresh.visibility = View.GONE
            EventType.STOPPED -> binding!!.mcPinCodeRefresh.visibility = View.VISIBLE
            else -> Logger.log(Log.WARN, TAG, "This is unknown capture event.")
        }
    }

    companion object {
        @JvmField val TAG = MCFragment::class.java.name

        private const val ARG_SCREENCAST = "MCFragment:argScreencast"
        private const val PREF_MC_SHOW_INTRO_POPUP = "com.melvofen.android.capture.mc.PREF_MC_SHOW_INTRO_POPUP"

        /**
         * The error codes start at 1, so an errorType of 0 means no error has been shown.
         */
        private const val ERROR_NO_INTERNET = 1
        private const val ERROR_NOT_SIGNED_IN = 2
        private const val ERROR_NO_STORAGE = 3
        private const val ERROR_CAPTURE_IN_PROGRESS = 4
    }
}

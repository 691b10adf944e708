/*
 * A screen that shows a horizontal list of markers with audio levels, a base battery indicator and
 * a color-change panel. Two LiveData observers on the activity-scoped CaptureViewModel redraw the
 * battery views and the marker list. The popup controller's callback builds the color panel on
 * first use and fills it from DeviceStateStore. colorViewModel.popupShown holds the panel state
 * across calls. onCreateView must set the lateinit adapter and popup controller before the
 * observers registered in onActivityCreated fire. onStart/onStop and onResume/onPause attach and
 * detach the audio and record listeners in matching pairs.
 */
package priteto

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Process
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.capture.CaptureFragment
import app.capture2.CaptureViewModel
import app.device.monitor.DeviceEventHandler
import app.home.HomeScreenFragment
import app.ui.base2.BaseToolbarFragment
import app.devicestate.DeviceStateStore
import com.melvofen.android.R
import com.melvofen.android.capture.multitrack.CaptureManager
import com.melvofen.android.swivlconnect.device.MarkerColor
import com.melvofen.android.ui.activity.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.databinding.FragmentPriteToBinding

@SuppressLint("NotifyDataSetChanged")
class PriteToFragment : BaseToolbarFragment(),
    DeviceEventHandler.RecordStateListener {

    /**
     * Throws a NullPointerException between onDestroyView and the next onCreateView, because bind
     * is null then.
     */
    internal val binding: FragmentPriteToBinding
        get() = bind!!

    private var bind: FragmentPriteToBinding? = null

    internal lateinit var priteToPopupViewManager: MarkerPopupController
    private lateinit var priteToVolumeHelper: AudioLevelMonitor
    internal lateinit var priteToAdapter: MarkerListAdapter

    private var colorPanel: ConstraintLayout? = null

    var priteToChangeColorAdapter: MarkerColorAdapter? = null

    var selectedCameraIndex: Int? = null

    internal var pendingColorLevel: Int? = null

    internal val CHARGE_CHECK_DELAY = 1_000L

    /**
     * Battery thresholds used by the dectRegionState observer below; CHARGE_MIN is the marker-swap
     * threshold in the regionsState observer.
     */
    private val LOW_BATT_LEVEL = 33
    private val CRITICAL_BATT_LEVEL = 5
    private val CHARGE_MIN = 33

    private val viewModel by activityViewModels<CaptureViewModel>()
    val colorViewModel by activityViewModels<MarkerPopupViewModel>()

    /**
     * Starts at 1 (no warning), so the indicator image is first touched only when a level at or
     * below LOW_BATT_LEVEL arrives.
     */
    private var prevBatteryIndicatorState: Int = 1


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel
            .dectRegionState
            .observe(viewLifecycleOwner, Observer {

                // Runs on every emission with an inactive region: it hides the color panel if it
                // is shown, otherwise it commits a show transaction for this fragment.
                if (!it.isActive) {
                    toggleColorPanelShownState()
                }

                val baseBattery = it.baseBattery
                val batteryChargerConnected = it.powerAdapterConnected
                // A missing level is drawn as 0 and an unknown charger state as not connected.
                binding.baseBatteryView.setBatteryLevel(baseBattery ?: 0, batteryChargerConnected ?: false)

                // The branches are checked in order, so 5 maps to 3 even though it also lies in
                // the second range. For example 20 and 33 give 2, 34 gives 1, and a null level
                // gives 1.
                val indicatorState = baseBattery?.let {
                    when {
                        it in 0..CRITICAL_BATT_LEVEL -> {
                            3
                        }
                        it in CRITICAL_BATT_LEVEL..LOW_BATT_LEVEL -> {
                            2
                        }
                        else -> 1
                    }
                } ?: run { 1 }

                // The drawable is reloaded only when the state changes, not on every emission.
                if (indicatorState != prevBatteryIndicatorState) {
                    binding.imgBatteryIndicator.isVisible = indicatorState != 1
                    if (indicatorState != 1) {
                        binding.imgBatteryIndicator.setImageDrawable(
                            ContextCompat.getDrawable(
                                requireContext(),
                                if (indicatorState == 2)
                                    R.drawable.ic_battery_yellow
                                else
                                    R.drawable.ic_battery_red
                            )
                        )
                    }
                    prevBatteryIndicatorState = indicatorState
                }
            })

        viewModel
            .regionsState
            .observe(viewLifecycleOwner, Observer {
                // The marker list is replaced wholesale and fully rebound on each emission.
                priteToAdapter.let { adp ->
                    adp.markers.clear()
                    adp.markers.addAll(it)
                    adp.notifyDataSetChanged()
                }

                // if there is no active primary marker, notify the capture or home screen fragment
                it.firstOrNull { m ->
                    m.isActive && m.isPrimary
                } ?: run {
                    // CaptureFragment is looked up first and HomeScreenFragment is the fallback.
                    // If neither exists or implements MarkerSelectionListener, nothing is
                    // notified.
                    val fragment = requireActivity().supportFragmentManager.findFragmentByTag(
                        CaptureFragment.TAG
                    ) ?: requireActivity().supportFragmentManager.findFragmentByTag(
                        HomeScreenFragment.TAG
                    )
                    (fragment as? MarkerSelectionListener)?.onItemSelected(this)
                }

                val primary = it.firstOrNull { m ->
                    m.isActive && m.isPrimary
                }

                primary?.batteryLevel?.let { batLevel ->

                    if (batLevel < CHARGE_MIN) {

                        // primary marker is low: pick the best charged active secondary marker,
                        // provided it is charged at least as much as the primary one
                        val other = it.filter { mi ->
                            mi.isActive && !mi.isPrimary && (mi.batteryLevel ?: 0) > CHARGE_MIN
                        }.maxByOrNull { mi ->
                            mi.batteryLevel ?: 0
                        }?.let { if ((it.batteryLevel ?: 0) >= batLevel) it else null }

                        // A new coroutine is launched in the fragment's lifecycleScope for every
                        // emission that meets these conditions.
                        other?.let { otherMarker ->
                            lifecycleScope.launch(
                                Dispatchers.Main,
                                block = { handleMarkersChargeCoroutine(this@PriteToFragment, otherMarker) }
                            )
                        }
                    }

                }

                // A popup waiting on a marker index is closed when that marker is gone or
                // inactive. pendingLevel is cleared after every list emission, whether or not it
                // matched.
                priteToPopupViewManager.let { manager ->
                    manager.pendingLevel?.let { level ->
                        val marker = it.firstOrNull { mi -> mi.index == level }
                        if (null == marker || !marker.isActive) {
                            manager.dismissPopups()
                        }
                    }
                    manager.pendingLevel = null
                }
            })
    }

    fun toggleColorPanelShownState() {
        if (colorViewModel.popupShown) {
            setColorPanelShown(false)
        } else {
            parentFragmentManager
                .beginTransaction()
                .run {
                    show(this@PriteToFragment)
                    commit()
                }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated without attaching to a parent; the returned root is handed back to the
        // framework at the end of this method.
        bind = FragmentPriteToBinding.inflate(inflater!!, null, false)

        binding.icClose.setOnClickListener {
            toggleColorPanelShownState()
        }


        binding.recyclerMarkers.layoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)

        // No arguments or a missing key count as true.
        val wantAudioLevel = arguments?.getBoolean(ARG_CAPTURE_MODE) ?: true
        priteToVolumeHelper = AudioLevelMonitor(wantAudioLevel)

        // The callback receives the tapped marker index. It builds the panel only while colorPanel
        // is still null, then shows it and syncs it with that marker.
        priteToPopupViewManager = MarkerPopupController(requireContext(), colorViewModel) { index ->
            // configure panel and show
            selectedCameraIndex = index

            if (colorPanel == null) {
                // create panel

                val panel = (layoutInflater
                    .inflate(
                        R.layout.mm_change_color,
                        binding.layoutRoot,
                        false
                    ) as ConstraintLayout)
                    .apply {
                        // A generated id lets the ConstraintSet below reference the panel.
                        id = ViewCompat.generateViewId()
                    }

                binding.layoutRoot.addView(
                    panel,
                    ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_PARENT,
                        ConstraintLayout.LayoutParams.MATCH_PARENT
                    )
                )

                // The layout is cloned after addView so the set includes the new panel. applyTo
                // writes the edited constraints back to layoutRoot.
                ConstraintSet().run {
                    clone(binding.layoutRoot)
                    connect(
                        binding.layoutRoot.id, ConstraintSet.TOP,
                        panel.id, ConstraintSet.TOP
                    )

                    connect(
                        binding.layoutRoot.id, ConstraintSet.BOTTOM,
                        panel.id, ConstraintSet.BOTTOM
                    )

                    connect(
                        binding.layoutRoot.id, ConstraintSet.LEFT,
                        panel.id, ConstraintSet.LEFT
                    )

                    connect(
                        binding.layoutRoot.id, ConstraintSet.RIGHT,
                        panel.id, ConstraintSet.RIGHT
                    )
                    applyTo(binding.layoutRoot)
                }

                val chooserView = panel.findViewById<RecyclerView>(R.id.recycler_colors)
                priteToChangeColorAdapter = MarkerColorAdapter()
                chooserView.adapter = priteToChangeColorAdapter
                chooserView.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)

                // Setting this marks the panel as built, so later callbacks skip the inflate step.
                colorPanel = panel

                val okButton = panel.findViewById<TextView>(R.id.btn_ok)
                okButton.setOnClickListener(
                    MarkerSendClickListener(
                        this
                    )
                )
            }

            // The panel is shown before the store lookup, so it appears even when no marker
            // matches the index.
            setColorPanelShown(true)


            // This looks up the marker with this index in the store; the block is skipped when
            // the list is null or no marker matches.
            DeviceStateStore.getInstance().markers.value?.firstOrNull {
                it.index == index
            }?.let { marker ->
                colorPanel?.let { panel ->
                    val imgMarker = panel.findViewById<ImageView>(R.id.img_marker)
                    imgMarker?.run {
                        // NONE and any color not listed fall back to the black image.
                        val imgMarkerRes = when (marker.color) {
                            MarkerColor.GREEN -> R.drawable.img_marker_green
                            MarkerColor.PURPLE -> R.drawable.img_marker_purple
                            MarkerColor.ORANGE -> R.drawable.img_marker_orange
                            MarkerColor.BLUE -> R.drawable.img_marker_blue
                            MarkerColor.RED -> R.drawable.img_marker_red
                            else -> R.drawable.img_marker_black
                        }
                        setImageDrawable(ContextCompat.getDrawable(
                            requireContext(),
                            imgMarkerRes
                        ))
                    }
                }

                priteToChangeColorAdapter?.let { adapter ->
                    adapter.selectedColor = marker.color

                    // The color list is rebuilt only when the primary flag differs from the last
                    // bind. Primary markers get every color including NONE, others get all except
                    // NONE. For example, going from a secondary to a primary marker flips
                    // firstBind to true and adds NONE.
                    if (adapter.firstBind != marker.isPrimary) {
                        adapter.firstBind = marker.isPrimary
                        adapter.colors = if (adapter.firstBind) {
                            MarkerColor.values().toList()
                        } else {
                            MarkerColor.values().filter { it != MarkerColor.NONE }
                        }
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }


        // Created after the popup controller, which it takes as a dependency.
        priteToAdapter = MarkerListAdapter(priteToVolumeHelper, priteToPopupViewManager)

        binding.recyclerMarkers.adapter = priteToAdapter

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the binding with the view; the view-lifecycle observers stop with it.
        bind = null
    }

    /**
     * popupShown lives in the activity-scoped view model, so the state outlives this view. Showing
     * the panel also dismisses any open marker popups.
     */
    fun setColorPanelShown(shown: Boolean) {
        colorViewModel.popupShown = shown

        binding.layoutMain.isVisible = !shown
        colorPanel?.isVisible = shown

        if (shown) {
            priteToPopupViewManager.dismissPopups()
        }
    }


    override fun onPause() {
        super.onPause()

        // Paired with addRecordListener in onResume, so record events reach this fragment only
        // while it is resumed.
        priteToPopupViewManager.dismissPopups()

        DeviceEventHandler.removeRecordListener(this)
    }

    override fun onResume() {
        super.onResume()

        (requireActivity() as? MainActivity)?.requestedOrientation =
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE

        // Launched on the view lifecycle scope, so it is cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch(
            Dispatchers.Main,
            block = { openMarkerTipDelayedCoroutine(this@PriteToFragment) }
        )
        DeviceEventHandler.addRecordListener(this)
    }

    override fun onStart() {
        super.onStart()


        // When enabled, level updates come from the shared CaptureManager listener lists; the
        // contains checks keep repeated onStart calls from adding duplicates. Otherwise the helper
        // runs its own audio sources on a dedicated thread.
        priteToVolumeHelper.let { helper ->
            if (helper.enabled) {
                val holder = CaptureManager.InstanceHolder.instance
                helper.levelMapListener.let {
                    if (!holder.stateListeners.contains(it))
                        holder.stateListeners.add(it)
                }
                helper.volumeListener.let {
                    if (!holder.intListeners.contains(it))
                        holder.intListeners.add(it)
                }
            } else {
                // A fresh thread is created on each start, because onStop quits the previous one.
                helper.levelThread = HandlerThread("audioVolumeListener", Process.THREAD_PRIORITY_URGENT_AUDIO)
                helper.levelThread.start()
                // The sources post level updates through a Handler on the level thread's looper,
                // using a 48000 sample rate.
                helper.audioSources.init(
                    48000,
                    Handler(helper.levelThread.looper),
                    helper.levelMapListener,
                    true)

                helper.audioSources.setCallback(
                    helper.volumeListener)
            }
        }


    }

    override fun onStop() {
        super.onStop()

        (requireActivity() as? MainActivity)?.requestedOrientation =
            ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR

        // Mirrors onStart: it removes the shared listeners, or releases the sources before
        // quitting their thread.
        priteToVolumeHelper.let { helper ->
            if (helper.enabled) {
                val holder = CaptureManager.InstanceHolder.instance
                holder.stateListeners.remove(helper.levelMapListener)
                holder.intListeners.remove(helper.volumeListener)
            } else {
                helper.audioSources.release()
                helper.levelThread.quit()
            }
        }
    }


    /**
     * Any record state change toggles the panel; the isRecord value is not used.
     */
    override fun onRecordStateChanged(isRecord: Boolean) {
        toggleColorPanelShownState()
    }

    override fun onViewDestroyed() {

    }

    companion object {
        /**
         * Argument key read in onCreateView to pick the audio-level source; if absent, it defaults
         * to true.
         */
        const val ARG_CAPTURE_MODE = "ARG_CAPTURE_MODE"
    }

}

/*
 * Shows a robot's battery level, charging state, marker list and connector icons (link,
 * headphones, speaker, USB) in a view inflated from a layout. bindRobotState, updateLinkState and
 * setMarkers each recompute one or more connector flags, toggle the matching icon, then call
 * updateWarnings, which derives warning icons and error strings from pairs of flags being on
 * together. When a flag or the active-marker count changes, updateFragment hides any tip on the
 * fragment held by fragmentRef. A click maps the view to a ConnectorType and its current error
 * text and asks that fragment to show a tip. Tips only appear once the host has set fragmentRef.
 */
package com.melvofen.android.capture.ui.views.robotpanel

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.capture.CaptureFragment
import app.devicestate.BaseInfo
import app.devicestate.DeviceStateStore
import app.devicestate.MelvofenLinkInfo
import app.devicestate.MarkerInfo
import app.home.ConnectorType
import app.home.HomeScreenFragment
import app.marker.ui.MarkerAdapter
import app.marker.ui.ShowMarkersAction
import com.melvofen.android.R
import com.melvofen.android.capture.mc.BatteryView
import java.lang.ref.WeakReference

/**
 * Robot panel with battery, base and markers state
 */

class RobotPanelView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs, 0), View.OnClickListener {

    private val rootLayout: LinearLayout
    private val backgroundImage: View
    private val batteryView: BatteryView
    private val chargingIcon: ImageView
    private val markersList: RecyclerView

    val TAG: String = RobotPanelView::class.java.name
    var active = false

    /**
     * Cached connector flags, so icons and the fragment are touched only when a flag changes;
     * updateWarnings reads all four together.
     */
    private var usbVisible: Boolean = false
    private var linkVisible: Boolean = false
    private var headphonesVisible: Boolean = false
    private var speakerVisible: Boolean = false
    /**
     * Number of active markers seen by the last setMarkers call.
     */
    private var selectedCount: Int = 0
    private val linkIcon: FrameLayout
    private val headphonesIcon: FrameLayout
    private val speakerIcon: FrameLayout
    private val usbIcon: FrameLayout

    private val linkWarning: ImageView
    private val headphonesWarning: ImageView
    private val speakerWarning: ImageView
    private val usbWarning: ImageView

    private val markerAdapter: MarkerAdapter
    /**
     * Conflict messages rebuilt by updateWarnings; null means the connector has no conflict.
     * onClick passes the matching one to the fragment's tip.
     */
    var headphonesError: String? = null
    var speakerError: String? = null
    var usbError: String? = null
    var linkError: String? = null

    init {
        val view = inflate(context, R.layout.robot_panel_view, this)
        rootLayout = view.findViewById(R.id.root_layout)
        backgroundImage = view.findViewById(R.id.view_bg_image_robot)
        batteryView = view.findViewById(R.id.base_battery_view)
        chargingIcon = view.findViewById(R.id.icon_base_charging)
        markersList = view.findViewById(R.id.recycler_markers)
        markersList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val baseLayout = view.findViewById<ConstraintLayout>(R.id.cl_icon_base)
        linkIcon = view.findViewById(R.id.fr_icon_link)
        headphonesIcon = view.findViewById(R.id.fr_icon_headphones)
        speakerIcon = view.findViewById(R.id.fr_icon_speaker)
        usbIcon = view.findViewById(R.id.fr_icon_usb)
        linkWarning = view.findViewById(R.id.warn_icon_link)
        headphonesWarning = view.findViewById(R.id.warn_icon_headphones)
        speakerWarning = view.findViewById(R.id.warn_icon_speaker)
        usbWarning = view.findViewById(R.id.warn_icon_usb)

        markerAdapter = MarkerAdapter(context, ShowMarkersAction(this))
        markersList.adapter = markerAdapter

        // Every clickable area shares onClick, which tells them apart by view id.
        baseLayout.setOnClickListener(this)
        linkIcon.setOnClickListener(this)
        headphonesIcon.setOnClickListener(this)
        speakerIcon.setOnClickListener(this)
        usbIcon.setOnClickListener(this)
        markersList.setOnClickListener(this)
    }

    /**
     * Hides whatever tip the host fragment shows. Does nothing if the reference is empty or the
     * fragment is another type.
     */
    fun updateFragment(){
        val fragment = fragmentRef.get()
        when (fragment){
            is HomeScreenFragment -> fragment.hideTip()
            is CaptureFragment -> fragment.hideTextTip()
        }
    }

    /**
     * Clears all warnings, then marks each conflicting pair in a fixed order, so later checks
     * overwrite earlier messages. Example: headphones, link and USB all on gives headphonesError
     * the headphones text, but linkError and usbError end up with the USB text from the last
     * check.
     */
    fun updateWarnings(){
        usbError = null
        linkError = null
        headphonesError = null
        speakerError = null

        headphonesWarning.visibility = View.GONE
        linkWarning.visibility = View.GONE
        usbWarning.visibility = View.GONE
        speakerWarning.visibility = View.GONE

        if (headphonesVisible && linkVisible){
            headphonesWarning.visibility = View.VISIBLE
            linkWarning.visibility = View.VISIBLE
            headphonesError = context.getString(R.string.headphones_cant_be_used)
            linkError =  headphonesError
        }
        if (headphonesVisible && usbVisible){
            headphonesWarning.visibility = View.VISIBLE
            usbWarning.visibility = View.VISIBLE
            headphonesError = context.getString(R.string.headphones_cant_be_used)
            usbError = headphonesError
        }
        if (speakerVisible && linkVisible){
            speakerWarning.visibility = View.VISIBLE
            linkWarning.visibility = View.VISIBLE
            speakerError = context.getString(R.string.speakers_cant_be_used)
            linkError =  speakerError
        }

        if (speakerVisible && usbVisible){
            speakerWarning.visibility = View.VISIBLE
            usbWarning.visibility = View.VISIBLE
            speakerError = context.getString(R.string.speakers_cant_be_used)
            usbError = speakerError
        }
        // This check replaces headphonesError with the speaker message, even if an earlier check
        // set the headphones message.
        if (speakerVisible && headphonesVisible){
            speakerWarning.visibility = View.VISIBLE
            headphonesWarning.visibility = View.VISIBLE
            speakerError = context.getString(R.string.speakers_cant_be_used)
            headphonesError = speakerError
        }

        if (usbVisible && linkVisible){
            usbWarning.visibility = View.VISIBLE
            linkWarning.visibility = View.VISIBLE
            usbError = context.getString(R.string.usb_cant_be_used)
            linkError = usbError
        }
    }

    fun updateLinkState(linkState: MelvofenLinkInfo) {
        val baseState = DeviceStateStore.getInstance().state.value
        // The link icon appears only when the link is not connected, the wireless state is
        // explicitly true and the store's base state is active. A null base state hides it.
        val linkVisibleNew = !linkState.isConnected && linkState.isLinkWirelessState == true && baseState != null && baseState.isActive
        // Acting only on a change keeps repeated identical updates from recomputing warnings or
        // hiding a visible tip.
        if (linkVisibleNew != linkVisible){
            linkVisible = linkVisibleNew
            linkIcon.visibility = if (linkVisible) View.VISIBLE else View.GONE
            updateWarnings()
            updateFragment()
        }
    }

    /**
     * Replaces the adapter's contents wholesale. An empty list hides the RecyclerView.
     */
    fun setMarkers(markers: List<MarkerInfo>){
        markersList.visibility = if (markers.isEmpty()) View.GONE else View.VISIBLE
        markerAdapter.markers.clear()
        markerAdapter.markers.addAll(markers)
        markerAdapter.notifyDataSetChanged()
        val baseState = DeviceStateStore.getInstance().state.value
        // Headphones depend only on the first primary marker's isExternalMic flag and an active
        // base state. With no primary marker the flag is false.
        val headphonesVisibleNew = markers.firstOrNull { it.isPrimary }
                    ?.let { it.isExternalMic && baseState != null && baseState.isActive } ?: false
        if (headphonesVisibleNew != headphonesVisible){
            headphonesVisible = headphonesVisibleNew
            headphonesIcon.visibility = if (headphonesVisible) View.VISIBLE else View.GONE
            updateFragment()
        }

        // Runs on every call, not only when the headphones flag changed.
        updateWarnings()

        val activeMarkers = markers.filter { it.isActive }
        // A change in how many markers are active also hides the current tip.
        if (activeMarkers.size != selectedCount){
            selectedCount = activeMarkers.size
            updateFragment()
        }
    }

    /**
     * The reference is weak, so the view does not keep the fragment alive. Until it is set,
     * updateFragment and onClick do nothing.
     */
    var fragmentRef: WeakReference<Fragment> = WeakReference(null)

    fun bindRobotState(info: BaseInfo) {
        // The background and battery visibility switch only when the active state flips.
        if (info.isActive != active){
            active = info.isActive == true
            rootLayout.background = ContextCompat.getDrawable(context, if (active) R.drawable.capture_element_bkg else R.drawable.capture_robot_panel_inactive_bkg)
            batteryView.visibility = if (active) View.VISIBLE else View.INVISIBLE
        }
        // With no level reported, the battery view keeps its previous level.
        var batteryLevel = info.baseBattery
        if (batteryLevel != null) {
            batteryView.setBatteryLevel(batteryLevel.toInt(), info.powerAdapterConnected ?: false)
            batteryView.batteryImageView.lowBatteryWarningEnabled = true
        }
        chargingIcon.visibility = if (info.powerAdapterConnected == true) View.VISIBLE else View.INVISIBLE

        // A missing level becomes -1, which is outside both ranges, so the warning backdrop is
        // hidden. Example: 20 shows it in orange, 4 shows it in red, 50 hides it.
        val level = batteryLevel?.toInt() ?: -1
        backgroundImage.visibility = if (level in 0..33) View.VISIBLE else View.GONE
        backgroundImage.setBackgroundColor(ContextCompat.getColor(context, if (level in 0..5) R.color.capture_btn_bg_red_color else R.color.orange_warning_color))
        // The USB and speaker icons both require the base to be active. Null connection flags
        // count as off.
        val usbVisibleNew = info.usbDeviceModeConnected == true && info.isActive

        if (usbVisibleNew != usbVisible){
            usbVisible = usbVisibleNew
            usbIcon.visibility = if (usbVisible) View.VISIBLE else View.GONE
            updateFragment()
        }
        val speakerVisibleNew = info.usbSpeakersConnected == true && info.isActive
        if (speakerVisibleNew != speakerVisible){
            speakerVisible = speakerVisibleNew
            speakerIcon.visibility = if (speakerVisible) View.VISIBLE else View.GONE
            updateFragment()
        }

        // Warnings are recomputed once, after both the USB and speaker flags are settled.
        updateWarnings()
    }

    override fun onClick(v: View?) {
        // The else branch covers the markers list and a null view.
        var type = when(v?.id){
            R.id.cl_icon_base -> ConnectorType.BASE
            R.id.fr_icon_link -> ConnectorType.LINK
            R.id.fr_icon_headphones -> ConnectorType.HEADPHONES
            R.id.fr_icon_speaker -> ConnectorType.SPEAKER
            R.id.fr_icon_usb -> ConnectorType.USB
            else -> ConnectorType.MARKERS
        }
        // Only the four connector icons carry an error text. Base and markers always pass null.
        var error = when(v?.id){
            R.id.fr_icon_link -> linkError
            R.id.fr_icon_headphones -> headphonesError
            R.id.fr_icon_speaker -> speakerError
            R.id.fr_icon_usb -> usbError
            else -> null
        }

        // A connector icon opens a tip only while its warning icon is visible. The base and
        // markers always do.
        var showTip = when(v?.id){
            R.id.fr_icon_link ->linkWarning.visibility == View.VISIBLE
            R.id.fr_icon_headphones -> headphonesWarning.visibility == View.VISIBLE
            R.id.fr_icon_speaker -> speakerWarning.visibility == View.VISIBLE
            R.id.fr_icon_usb -> usbWarning.visibility == View.VISIBLE
            else -> true
        }

        // Only HomeScreenFragment and CaptureFragment hosts get the tip. Any other fragment, or
        // none, ignores the click.
        if (fragmentRef.get() is HomeScreenFragment && showTip) {
            (fragmentRef.get() as HomeScreenFragment).showTipForState(type, error)
        }else if (fragmentRef.get() is CaptureFragment && showTip) {
            (fragmentRef.get() as CaptureFragment).showTipForState(type, error)
        }
    }
}

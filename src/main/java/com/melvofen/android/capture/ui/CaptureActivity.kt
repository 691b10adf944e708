/*
 * Hosts the capture screen: onCreate adds the capture fragment once, overlays a rotation hint
 * layout sized to the display, works out a sensor angle offset and starts observing device state
 * and markers. Orientation readings go through handleOrientationChange, which picks the hint mode,
 * sets dectRegionFlag and may queue a battery warning. Finished projects open in the editor or are
 * queued for upload. While a storage alert is showing, a single project's id waits in
 * pendingProjectId until onStorageAlertConfirmed. The orientation listener runs only between
 * onResume and onPause.
 */
package com.melvofen.android.capture.ui

import app.login.AccountHelper
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Point
import android.os.Bundle
import android.util.Log
import android.view.OrientationEventListener
import android.view.Surface
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.commit
import androidx.lifecycle.lifecycleScope
import app.ui.BatteryWarningFragment
import app.capture.event.CaptureEvent
import capture.CaptureBaseActivity
import capture.CaptureOrientationListener
import capture.CaptureStatusObserver
import capture.OpenLibraryClickListener
import capture.ProjectListObserver
import app.capture2.CaptureViewModel
import app.capture.CaptureFragment
import com.melvofen.android.R
import com.melvofen.android.MelvofenCapture
import com.melvofen.android.capture.multitrack.CaptureManager
import com.melvofen.android.db.greendao.ProjectDbEntity
import com.melvofen.android.role.PromptRoleFragment
import com.melvofen.android.ui.activity.MainActivity
import com.melvofen.android.ui.tabbar.MelvofenTabBarItemType
import com.melvofen.android.upload.UploadManager
import com.melvofen.android.utils.Logger
import com.melvofen.android.utils.MarkerManager
import com.melvofen.android.utils.MediaUtils
import com.melvofen.android.video.trim.EditProjectActivity
import com.melvofen.android.whats_new.WhatsNewFragment
import app.device.monitor.DeviceEventHandler
import app.devicestate.DeviceStateStore
import app.capture.status.ErrorCode
import app.capture.status.EventType
import java.io.File
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.ui.project.VideoPlayerActivity2
import app.capture.whatsnew.WhatsNewPolicy

class CaptureActivity : CaptureBaseActivity() {

    val captureViewModel: CaptureViewModel by viewModels()
    private var orientationListener: OrientationEventListener? = null

    /**
     * Degrees subtracted from every sensor reading in handleOrientationChange; 0 or 90, set once
     * in onCreate.
     */
    private var rotationOffset: Int = 0

    /**
     * Half-width of the upright and upside-down bands: rotated angles 0–29 and 331–359 are
     * upright, and 151–209 are upside down.
     */
    private val uprightTolerance = 30
    /**
     * A rotated angle strictly between 60 and 120, or between 240 and 300, counts as sideways and
     * hides the hint.
     */
    private val sideTolerance = 60

    /**
     * Holds a project id while the storage alert is up; openEditProject clears it whenever it
     * opens any project.
     */
    private var pendingProjectId: Long? = null

    private var pendingMinorConsent = false

    private var initialized = false

    /**
     * Assigned in onCreate before handleOrientationChange first runs; the orientation listener
     * created earlier only fires after onResume enables it.
     */
    lateinit var hintLayout: RotationHintLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_capture)

        // On recreation the fragment manager restores the tagged fragment, so this check keeps a
        // second copy from being added.
        if(supportFragmentManager.findFragmentByTag(CaptureFragment.TAG) == null){
            supportFragmentManager.commit {
                val fragment = CaptureFragment()
                fragment.arguments = Bundle().apply {
                    putParcelable(CaptureFragment.ARG_PRESENTATION_INFO, presentationInfo)
                }
                add(R.id.container,
                    fragment,
                    CaptureFragment.TAG
                )
            }
        }

        initialized = true

        // Created before hintLayout exists, which is fine because it receives events only after
        // onResume enables it.
        orientationListener = CaptureOrientationListener(this, this)

        val holder: ConstraintLayout = findViewById(R.id.holder)

        // Inflated unattached so it can be added below with explicit size parameters.
        hintLayout = layoutInflater.inflate(R.layout.rotation_hint, holder, false) as RotationHintLayout
        // ConstraintSet connections need a real view id.
        hintLayout.id = View.generateViewId()

        val size = Point()

        val display = windowManager
        display.defaultDisplay.getSize(size)

        holder.addView(hintLayout,
            ConstraintLayout.LayoutParams(size.x + 5,
                size.y + 5
            )
        )

        // Constraining both opposite edges to the holder centres the overlay, so the extra 5 px
        // spill evenly on each side; cloning first keeps the holder's other constraints when
        // applied.
        val constraintSet = ConstraintSet()
        constraintSet.clone(holder)
        constraintSet.connect(hintLayout.id, ConstraintSet.TOP, holder.id, ConstraintSet.TOP)
        constraintSet.connect(hintLayout.id, ConstraintSet.BOTTOM, holder.id, ConstraintSet.BOTTOM)
        constraintSet.connect(hintLayout.id, ConstraintSet.LEFT, holder.id, ConstraintSet.LEFT)
        constraintSet.connect(hintLayout.id, ConstraintSet.RIGHT, holder.id, ConstraintSet.RIGHT)

        constraintSet.applyTo(holder)

        val open_library = hintLayout.findViewById<View>(R.id.btn_library)
        open_library.setOnClickListener(OpenLibraryClickListener(this))

        // Width and height, swapped below: a 1080×2340 display gives rotated_layout 2340×1080.
        val root = size.x
        val header = size.y

        // These fields are filled before the first handleOrientationChange call below, which calls
        // setMode on this layout.
        hintLayout.initialized = true
        hintLayout.btnLibrary = hintLayout.findViewById(R.id.btn_library)
        hintLayout.rotated_layout = hintLayout.findViewById(R.id.rotated_layout)
        val textRotation: TextView = hintLayout.findViewById(R.id.text_rotation)
        hintLayout.textWrongLandscape = hintLayout.findViewById(R.id.text_wrong_landscape)
        hintLayout.imageWrongLandscape = hintLayout.findViewById(R.id.image_wrong_landscape)
        hintLayout.captureManager = CaptureManager.InstanceHolder.instance

        // The rotated layout gets the screen size with width and height swapped
        hintLayout.rotated_layout.layoutParams = ConstraintLayout.LayoutParams(header, root)

        // Centres rotated_layout inside the overlay the same way the overlay is centred in the
        // holder.
        val rotatedConstraintSet = ConstraintSet()
        rotatedConstraintSet.clone(hintLayout)
        rotatedConstraintSet.connect(hintLayout.rotated_layout.id, ConstraintSet.TOP, hintLayout.id, ConstraintSet.TOP)
        rotatedConstraintSet.connect(hintLayout.rotated_layout.id, ConstraintSet.BOTTOM, hintLayout.id, ConstraintSet.BOTTOM)
        rotatedConstraintSet.connect(hintLayout.rotated_layout.id, ConstraintSet.LEFT, hintLayout.id, ConstraintSet.LEFT)
        rotatedConstraintSet.connect(hintLayout.rotated_layout.id, ConstraintSet.RIGHT, hintLayout.id, ConstraintSet.RIGHT)

        rotatedConstraintSet.applyTo(hintLayout)
        hintLayout.requestLayout()

        val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val cfg = resources.configuration
        val rotation = wm.defaultDisplay.rotation
        rotationOffset = 0

        // Shift sensor angles when the display rotation and the configured orientation disagree
        if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
                    cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) ||
            ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
                    cfg.orientation == Configuration.ORIENTATION_PORTRAIT))
        {
            // For example, a display at ROTATION_0 with a landscape configuration gets 90, so a
            // sensor reading of 90 becomes 0 and counts as upright.
            rotationOffset = 90
        }

        // Applies a hint mode once from the current display rotation, before any sensor event
        // arrives.
        handleOrientationChange(MediaUtils.getDisplayRotation(this))

        // Both observers are bound to this activity's lifecycle, so they stop receiving updates
        // when it is destroyed.
        DeviceStateStore.getInstance().state.observe(this, CaptureStatusObserver<Any>(this))
        DeviceStateStore.getInstance().markers.observe(this, ProjectListObserver<Any>(this))

        val user = AccountHelper.INSTANCE.session.user
        // The role prompt needs a logged-in user with no role preset, not already shown, and the
        // preference, which defaults to true, still set; an existing tagged fragment is reused.
        if(AccountHelper.INSTANCE.isLoggedIn() && user?.rolePreset == null){
            if(!PromptRoleFragment.isShowed) {
                if (captureViewModel.preferences.getBoolean(
                        MelvofenCapture.getInstance().applicationContext.getString(R.string.open_role_other_again),
                        true
                    )
                ) {
                    val fragment = supportFragmentManager.findFragmentByTag(PromptRoleFragment.TAG) as PromptRoleFragment?
                        ?: PromptRoleFragment.newInstance()
                    supportFragmentManager.commit {
                        replace(R.id.container_full_screen, fragment, PromptRoleFragment.TAG)
                    }
                }
            }
        }

        showDectDialogIfNeeded()

        // This replaces into the same full-screen container as the role prompt, so when both
        // conditions hold, the role prompt gets replaced.
        if (AccountHelper.INSTANCE.isLoggedIn() && WhatsNewPolicy.shouldShowWhatsNew()) {
            val fragment =
                supportFragmentManager.findFragmentByTag(WhatsNewFragment.TAG) as WhatsNewFragment?
                    ?: WhatsNewFragment.companion.newInstance()
            supportFragmentManager.commit {
                replace(R.id.container_full_screen, fragment, WhatsNewFragment.TAG)
            }
        }
    }

    /**
     * Only ERROR events are ever subscribed.
     */
    override fun getSubscribedEventTypes(): Array<EventType> = arrayOf(
            EventType.ERROR
        )

    override fun handleStorageStatus(event: CaptureEvent) {
        // A null payload returns at once; only the codec error is handled here, and every other
        // code goes to the base class.
        when (event.payload as ErrorCode? ?: return) {
            ErrorCode.CODEC_FORMAT_UNSUPPORTED -> {
                // Skipped once the activity is finishing, since the dialog needs a live window.
                if (!isFinishing) {
                    AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle(R.string.camera_unuvailable_dialog_title)
                        .setMessage(getString(R.string.camera_unuvailable_dialog_message))
                        .setPositiveButton(R.string.ok, null).show()
                }
            }
            else -> super.handleStorageStatus(event)
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops sensor callbacks and device event handling while the activity is not in the
        // foreground; onResume restarts both.
        orientationListener?.disable()
        DeviceEventHandler.onPause()
    }

    override fun onResume() {
        super.onResume()
        orientationListener?.enable()
        DeviceEventHandler.onResume(this)
    }

    override fun onStorageAlertConfirmed() {
        // A null id makes openEditProject fall back to the held pendingProjectId. Minor consent is
        // carried over from when the id was held.
        openEditProject(null, pendingMinorConsent)
    }

    override fun onProjectsReady(entities: List<ProjectDbEntity>) {
        Logger.log(Log.DEBUG, "MELVOFEN!", "onProjectsCreated, size = " + entities.size)
        if (entities.isEmpty()) return

        // Minor consent is judged from the first entity only: any non-null pin code means true.
        val isMinorConsent = entities[0].privatePinCode != null
        val vid = entities[0].videoDbEntity
        // True only when the first entity has a video record with a file name whose file exists on
        // disk.
        val videoExists = vid != null && vid.fullFileName != null && File(vid.fullFileName).exists()

        // One project with a file on disk opens in the editor. Several projects, or a missing
        // file, open nothing; with auto-upload on, each is queued, so 3 entities mean 3 uploads,
        // and with it off nothing happens.
        if (entities.size == 1 && videoExists) {
            // While the storage alert is showing, the id is held for onStorageAlertConfirmed; a
            // later single project overwrites a held one.
            if (storageAlertShown) {
                pendingProjectId = entities[0].id
                pendingMinorConsent = isMinorConsent
            } else {
                openEditProject(entities[0].id, isMinorConsent)
            }
        } else {
            if (AccountHelper.INSTANCE.session.isAutoUploadEnabled()) {
                for (entity in entities) {
                    UploadManager.enqueueProject(entity.id)
                }
            }
        }
    }

    fun checkBatteryChargePopup() {
        // Needs a landscape configuration, a ready device, no dirty markers and no capture in
        // progress.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE &&
            MarkerManager.isDeviceReady() && !MarkerManager.dirty && !(captureManager as CaptureManager).capturing
        ) {
            // The 250 ms delay runs on the main thread in lifecycleScope, so it is cancelled if
            // the activity is destroyed first.
            lifecycleScope.launch(Dispatchers.Main) {
                delay(250)
                supportFragmentManager.commit {
                    replace(
                        R.id.container_full_screen,
                        BatteryWarningFragment(),
                        BatteryWarningFragment::class.java.name
                    )
                }
            }
            // Set at once, not after the delay, so the check at the end of handleOrientationChange
            // skips further popups until something resets this flag.
            captureViewModel.wasCapturing = true
        }
    }

    fun returnToHome() {
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward, dropping activities
        // above it, and passes the home tab's ordinal.
        val intent = Intent(this, MainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            putExtra("EXTRA_START_ITEM", MelvofenTabBarItemType.ITEM_HOME.ordinal)
        }
        startActivity(intent)
        // Finishing keeps the capture screen out of the back stack.
        finish()
    }

    override fun onBackPressed() {
        returnToHome()
    }

    private fun openEditProject(
        projectId: Long?,
        isMinorConsent: Boolean
    ) {
        // A null argument falls back to the held id; if both are null, nothing opens and nothing
        // is cleared.
        val id = projectId ?: pendingProjectId
        if (id != null) {
            pendingProjectId = null
            val intent = Intent(this, EditProjectActivity::class.java).apply {
                putExtra(VideoPlayerActivity2.PROJECT_ID_EXTRA, id)
                putExtra(EditProjectActivity.EXTRA_NEW_PROJECT, true)
                putExtra(EditProjectActivity.EXTRA_MC, isMinorConsent)
            }
            startActivity(intent)
        }
    }

    fun handleOrientationChange(orientation: Int) {
        val captureManager = CaptureManager.InstanceHolder.instance
        // An unknown reading hides the hint and clears the flag, with no battery check.
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            hintLayout.setMode(LayoutMode.HIDDEN)
            captureViewModel.dectRegionFlag.value = false
            return
        }
        // Wraps negatives into 0–359: a reading of 30 with offset 90 gives -60, then 300.
        val rot = (orientation - rotationOffset).run {
            if (this < 0) this + 360 else this
        }
        if (rot < uprightTolerance || 360 - rot < uprightTolerance) {
            captureViewModel.dectRegionFlag.value = true
            hintLayout.setMode(LayoutMode.DEFAULT_MODE)
            return
        }
        else if (abs(180 - rot) < uprightTolerance) {
            captureViewModel.dectRegionFlag.value = true
            hintLayout.setMode(LayoutMode.UPSIDE_DOWN)
            return
        }
        else if (captureManager.capturing && (abs(captureManager.sessionId - rot) < 90 || abs(captureManager.sessionId - rot) > 270)) {
            hintLayout.setMode(LayoutMode.WRONG_LANDSCAPE)
            captureViewModel.dectRegionFlag.value = true
            return
        }
        else if ((rot > sideTolerance && rot < 180 - sideTolerance) ||
                 (rot > 180 + sideTolerance && rot < 360 - sideTolerance)) {
            captureViewModel.dectRegionFlag.value = false
            hintLayout.setMode(LayoutMode.HIDDEN)
        }
        // Reached by the sideways and gap cases; the battery check runs only in a landscape
        // configuration and while wasCapturing is still false.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && !captureViewModel.wasCapturing)
            checkBatteryChargePopup()
    }
}

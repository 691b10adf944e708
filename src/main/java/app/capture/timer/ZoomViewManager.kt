/*
 * Ties the zoom controls of the capture screen to the camera's zoom level. A pinch on zoomArea,
 * the plus and minus buttons and the seekbar each change zoomLevel, which is kept within 1.0 to
 * 5.0 and passed to cameraController.applyZoom. The seekbar position is recomputed from zoomLevel
 * so all three inputs stay in step. Zooming is refused while capturing or once the selected video
 * quality is known to be non-HD. register() subscribes this object to CaptureCamera2 video size
 * messages, which drive isHdVideo. The controls hide themselves 2 s after the last interaction
 * through a cancellable coroutine.
 */
package app.capture.timer

import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import androidx.annotation.UiThread
import androidx.lifecycle.lifecycleScope
import app.capture.CaptureFragment
import app.capture.internal.CaptureCamera2
import app.capture2.DeviceMessageListener
import app.databinding.CaptureFragmentHost
import app.dialog2.ConfirmDialogFragment
import app.video.VideoQualityOption
import com.melvofen.android.R
import com.melvofen.android.MelvofenCapture
import com.melvofen.android.capture.multitrack.CaptureManager
import com.melvofen.android.utils.AppPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Locale
import kotlin.math.sqrt

class ZoomViewManager(
    private val binding: CaptureFragmentHost,
    @JvmField val fragment: CaptureFragment

) : DeviceMessageListener {
    private val tag = ZoomViewManager::class.java.simpleName

    /**
     * Stays null until the first video size info arrives; null and true both allow zoom, and only
     * false blocks it and makes a pinch show the HD dialog.
     */
    private var isHdVideo: Boolean? = null

    /**
     * Last VideoQualityOption seen by updateHdState, from register() or from a device message.
     */
    @JvmField var videoSizeInfo: VideoQualityOption? = null

    /**
     * Pending delayed hide; a new hide request cancels the previous one so only the latest timer
     * can hide the controls.
     */
    private var zoomHideJob: Job? = null
    private val hideDelayMs = 2000L
    private val minZoom = 1.0f
    private val maxZoom = 5.0f
    /**
     * Fraction of the zoom range moved per button press: (5.0 - 1.0) * 0.1 = 0.4 per step.
     */
    private val zoomStep = 0.1f
    private val captureManager = CaptureManager.InstanceHolder.instance
    private var zoomLevel = 1.0f
    /**
     * Zoom level when the current pinch began; each move scales this value, so scale changes do
     * not pile up across move events.
     */
    private var pinchStartZoom = 1.0f
    private var pinchInProgress = false
    private var firstPointerX = 0f
    private var secondPointerX = 0f
    private var firstPointerY = 0f
    private var firstPointerId = 0
    private var secondPointerId = 0
    /**
     * Finger distance at pinch start, the denominator of the pinch scale.
     */
    private var initialPinchDistance = 0f

    init {
        val seekbarListener = object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(s: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // Maps progress 0..100 linearly onto 1.0..5.0; progress 50 gives 4.0 / 100 *
                    // 50 + 1.0 = 3.0.
                    zoomLevel = (maxZoom - minZoom) / 100f * progress + minZoom
                    applyZoom()
                }
            }
            override fun onStartTrackingTouch(s: SeekBar?) {}
            // The controls stay visible while the thumb is dragged and start their hide countdown
            // only on release.
            override fun onStopTrackingTouch(s: SeekBar?) { hideZoomControlsDelayed() }
        }

        val onTouchListener =
            View.OnTouchListener { _, ev ->

                if (ev == null) return@OnTouchListener false

                when (ev.actionMasked) {
                    // A second finger going down starts a pinch.
                    MotionEvent.ACTION_POINTER_DOWN -> {
                        cancelHideJob()
                        pinchInProgress = true
                        if (isZoomAllowed()) {
                            setZoomControlsVisible(true)
                        }
                        Log.d(tag, "init touch zoom")
                        // Only an explicit false shows the dialog; with null (no size info yet)
                        // the pinch proceeds.
                        if (isHdVideo == false) {
                            val fm = fragment.childFragmentManager
                            val confirmDialog = ConfirmDialogFragment.ConfirmDialogBuilder()
                                .setTitle(R.string.hd_alert_title)
                                .setMessage(R.string.hd_alert_message)
                                .setPositiveButton(R.string.ok)
                                .setNegativeButton(R.string.cancel)
                                .setPositiveCallback(StopCaptureAction(this@ZoomViewManager))
                                .build()
                            confirmDialog.showDialog(fm)
                        }

                        // Records the first two pointers by id, since pointer indices can change
                        // between events while ids stay fixed for the gesture.
                        if (ev.pointerCount >= 2 && isZoomAllowed()) {
                            firstPointerId = ev.getPointerId(0)
                            secondPointerId = ev.getPointerId(1)
                            val idx1 = ev.findPointerIndex(firstPointerId)
                            val idx2 = ev.findPointerIndex(secondPointerId)

                            firstPointerX = ev.getX(idx1)
                            firstPointerY = ev.getY(idx1)
                            secondPointerX = ev.getX(idx2)
                            val secondPointerY = ev.getY(idx2)

                            val dx = firstPointerX - secondPointerX
                            val dy = firstPointerY - secondPointerY
                            initialPinchDistance = sqrt((dx * dx + dy * dy).toDouble()).toFloat()
                            // Base zoom for this pinch, taken from wherever the buttons or seekbar
                            // last left zoomLevel.
                            pinchStartZoom = zoomLevel
                        }
                    }
                    MotionEvent.ACTION_MOVE -> {
                        if (pinchInProgress && ev.pointerCount > 1) {

                            if(!isZoomAllowed()) {
                                return@OnTouchListener true
                            }

                            // findPointerIndex returns -1 if a tracked finger has lifted, in which
                            // case this move is ignored.
                            val idx1 = ev.findPointerIndex(firstPointerId)
                            val idx2 = ev.findPointerIndex(secondPointerId)
                            if (idx1 >= 0 && idx2 >= 0) {
                                val x1 = ev.getX(idx1)
                                val y1 = ev.getY(idx1)
                                val x2 = ev.getX(idx2)
                                val y2 = ev.getY(idx2)

                                val dx = x1 - x2
                                val dy = y1 - y2
                                val currentDistance = sqrt((dx * dx + dy * dy).toDouble()).toFloat()

                                // Example: fingers 200 px apart at start, now 300 px, start zoom
                                // 2.0 gives 2.0 * 1.5 = 3.0; a result above 5.0 is clamped to 5.0.
                                val scale = currentDistance / initialPinchDistance
                                zoomLevel = (pinchStartZoom * scale)
                                    .coerceIn(minZoom, maxZoom)

                                updateSeekBarProgress()
                                applyZoom()
                            }
                        }
                    }
                    // Only the last finger lifting ends the pinch and starts the hide countdown.
                    MotionEvent.ACTION_UP -> {
                        hideZoomControlsDelayed()
                        pinchInProgress = false
                    }
                }

                // Every event is consumed, which keeps later MOVE and UP events of the gesture
                // coming to this listener.
                true
            }

        binding.btnZoomMinus.setOnClickListener { stepZoom(false) }
        binding.btnZoomPlus.setOnClickListener { stepZoom(true) }
        binding.seekbarZoom.setOnSeekBarChangeListener(seekbarListener)
        binding.zoomArea.setOnTouchListener(onTouchListener)
    }

    @UiThread
    private fun setZoomControlsVisible(visible: Boolean) {
        binding.btnZoomMinus.visibility = if (visible) View.VISIBLE else View.GONE
        binding.btnZoomPlus.visibility = if (visible) View.VISIBLE else View.GONE
        binding.seekbarZoom.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun hideZoomControlsDelayed() {
        cancelHideJob()
        // Runs in the fragment's lifecycleScope on the main thread, so the view change happens on
        // the UI thread and the job ends with the fragment's lifecycle.
        zoomHideJob = fragment.lifecycleScope.launch(Dispatchers.Main) {
            delay(hideDelayMs)
            setZoomControlsVisible(false)
        }
    }

    private fun stepZoom(isPlus: Boolean) {
        if(!isZoomAllowed())
            return
        // Example: at 4.8 a plus press gives 4.8 + 0.4 = 5.2, clamped to 5.0.
        val delta = (maxZoom - minZoom) * zoomStep * if (isPlus) 1f else -1f
        zoomLevel = (zoomLevel + delta).coerceIn(minZoom, maxZoom)
        updateSeekBarProgress()
        applyZoom()
        hideZoomControlsDelayed()
    }

    /**
     * When zoom is not allowed the pending hide job is left running.
     */
    private fun cancelHideJob() { if(!isZoomAllowed()) return ; zoomHideJob?.cancel(); zoomHideJob = null }

    private fun applyZoom() {
        // Any zoom change cancels the pending hide, so the controls stay up until a later
        // hideZoomControlsDelayed call.
        cancelHideJob()
        captureManager.cameraController.applyZoom(zoomLevel, null)
    }

    private fun isZoomAllowed(): Boolean {
        // Zoom is blocked during capture or when the selected quality is known not to be HD.
        return  !captureManager.capturing && isHdVideo != false // video is null on open capture fragment
    }
    private fun updateSeekBarProgress() {
        // Inverse of the seekbar mapping, truncated by toInt: zoom 3.0 gives (2.0 / 4.0) * 100 =
        // 50.
        binding.seekbarZoom.progress =
            (((zoomLevel - minZoom) / (maxZoom - minZoom)) * 100).toInt()
    }

    fun register() {
        val cam2 = CaptureCamera2.SingletonHolder.instance
        // The contains check keeps repeated register() calls from adding this listener twice.
        if(!cam2.videoSizesCallbacks.contains(this)) {
            cam2.videoSizesCallbacks.add(this)
        }

        // Applies the current camera's sizes right away instead of waiting for the next message.
        cam2.getVideoSizeForCurrentCamera()?.let{updateHdState(it)}
    }

    override fun onMessage(videoQualityOption: VideoQualityOption) {
        updateHdState(videoQualityOption)
    }

    private fun updateHdState(videoSizes: VideoQualityOption) {
        videoSizeInfo = videoSizes

        // Looks up the saved quality among the offered sizes and takes the label at the same
        // index.
        val index = videoSizes.sizes.indexOf(AppPreferences.getVideoQuality(fragment.requireContext()))
        // A saved quality that is not offered gives an empty label, so isHdVideo becomes false and
        // zoom is blocked.
        val str = if (index >= 0) videoSizes.labels[index] else ""
        // Case-insensitive substring test: any label containing "hd" in any case counts as HD.
        isHdVideo = str.lowercase(Locale.ROOT).contains("hd")
    }
}

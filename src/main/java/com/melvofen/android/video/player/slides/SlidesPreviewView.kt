/*
 * Shows a slide image from app storage, loaded with Glide into an ImageView that fills a
 * fixed-aspect container. A boolean styleable attribute read at construction picks one of two
 * modes. When it is set, images are requested at a 300 px override through AspectImageTarget, and
 * applyMatrix moves and resizes the view from a transform matrix. Otherwise the aspect is set to
 * -1 and applyMatrix does nothing. The last slide that had a name is kept, so that a size change
 * reloads it.
 */
package com.melvofen.android.video.player.slides

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.util.Log
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.audio.AudioAttrs
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.melvofen.android.ui.FixedAspectViewGroup
import com.melvofen.android.utils.Logger
import app.melvofen.packet.MelvofenPacketUtils.dpToPx
import app.capture.slides.AspectImageTarget
import app.model.Dimensions
import slide.Slide
import java.io.File
import kotlin.math.max

class SlidesPreviewView(
    context: Context,
    attrs: AttributeSet?,
) : FixedAspectViewGroup(context, attrs) {

    private val imageView = ImageView(context)
    /**
     * Mode flag. With null attrs it stays false, and setAspect(-1F) is not called.
     */
    private var cached = false
    /**
     * Set only by loadSlide. onSizeChanged reads it back to reload the image.
     */
    var slide: Slide? = null
        private set

    init {
        addView(
            imageView,
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        )

        attrs?.let {
            context.theme.obtainStyledAttributes(it, AudioAttrs.slidesPreviewViewAttrs, 0, 0).apply {
                try {
                    // Index 0 is the first attribute in AudioAttrs.slidesPreviewViewAttrs.
                    cached = getBoolean(0, false)
                    if (!cached) {
                        setAspect(-1F)
                    }
                } finally {
                    recycle()
                }
            }
        }
    }

    fun loadSlide(slide: Slide) {
        // A slide without a name is skipped entirely, so the previous slide and image stay in
        // place.
        slide.slideName?.let { slide1Name ->
            this.slide = slide
            if (cached) {
                val target = AspectImageTarget(imageView, this)
                Glide.with(context)
                    .load(getSlideImageFile(slide1Name))
                    .apply(RequestOptions().override(300))
                    .into(target)
            } else {
                Glide.with(context)
                    .load(getSlideImageFile(slide1Name))
                    .into(imageView)
            }
        }
    }

    // Slide images live in filesDir/slides; the folder is created on first use.
    private fun getSlideImageFile(slideName: String): File {
        val folder = File(context.filesDir.path, "slides")
        if (!folder.isDirectory) {
            // A failed mkdir is only logged, and the file path is returned regardless.
            if (folder.mkdir()) {
                Logger.log(Log.DEBUG, "getSlideImageFile()", "Creating folder for slides. Success.")
            } else {
                Logger.log(Log.ERROR, "getSlideImageFile()", "Failed to create folder for slides.")
            }
        }
        // Example: slideName "a1" maps to filesDir/slides/slide_a1.
        return File(folder, "slide_$slideName")
    }

    fun applyMatrix(matrix: Matrix, targetDimensions: Dimensions) {
        // In uncached mode the matrix is ignored completely.
        if(cached) {
            imageView.imageMatrix = matrix
            // The cast requires the parent to be a ConstraintLayout; any other parent throws
            // ClassCastException.
            val layoutParams: ViewGroup.MarginLayoutParams = this.layoutParams as ConstraintLayout.LayoutParams
            val values = FloatArray(9)
            matrix.getValues(values)
            // A negative vertical translation is clamped to 0 before 16 dp is added, so MTRANS_Y
            // -40 gives a margin of just dpToPx(16).
            layoutParams.topMargin = max(values[Matrix.MTRANS_Y], 0F).toInt() + dpToPx(context, 16F)
            // The height is scaled by MSCALE_Y and capped at the screen height: 1000 × 1.5 = 1500
            // on a 1200 px screen becomes 1200.
            val targetHeight = targetDimensions.height * values[Matrix.MSCALE_Y]
            val screenHeight = resources.displayMetrics.heightPixels.toFloat()
            layoutParams.height =
                (if (targetHeight > screenHeight) screenHeight else targetHeight).toInt()
            // Reassigning the params requests a layout, so the new margin and height take effect.
            this.layoutParams = layoutParams
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Reloads so the image is fetched again for the new size. Nothing happens before the first
        // named slide.
        if (slide != null) {
            loadSlide(slide!!)
        }
    }
}

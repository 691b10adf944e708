/*
 * Shows a microphone signal level as a 0–100 bar that eases to each new value over 200 ms,
 * decelerating; the animator drives progress only while the view is attached to a window.
 */
package com.melvofen.android.capture.mm

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.DecelerateInterpolator
import android.widget.ProgressBar

class MicSignalIndicator(context: Context, attrs: AttributeSet) : ProgressBar(context, attrs) {
    lateinit var mValueAnimator: ValueAnimator

    init {
        max = 100
        mValueAnimator = ValueAnimator().apply {
            duration = 200L
            interpolator = DecelerateInterpolator()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        mValueAnimator.addUpdateListener(updateListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        mValueAnimator.removeAllUpdateListeners()
    }

    /**
     * The cast means the animator must be given Int values; this property initializes after the
     * init block but is first read on attach, after construction.
     */
    private val updateListener = ValueAnimator.AnimatorUpdateListener { animation ->
        progress = animation.animatedValue as Int
    }
}

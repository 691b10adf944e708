/*
 * Hosts two stacked containers inflated from a layout, where the one numbered by containerType is
 * shown as a small overlay and the other fills the parent as the big view. setupSmallView sizes
 * the small container from styled attributes, applies its side margin, brings it to the front and
 * installs its click listener. animateSwitch strips slide buttons from the first container,
 * cancels in-progress ViewPager drags and starts a SwitchAnimation that grows the small container
 * toward full-size params. While touchLocked is true, touches are intercepted and new switches are
 * refused. Container type and small-view margins survive recreation through SwitchViewState, and
 * restoring defers the layout reset until the view has a nonzero size.
 */
package com.melvofen.android.capture.ui.views

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Point
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.animation.Animation
import android.widget.FrameLayout
import androidx.viewpager.widget.ViewPager
import com.melvofen.android.R
import com.melvofen.android.ui.animation.SwitchAnimation
import java.util.ArrayList

class SwitchView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    interface OnButtonSlidesClickListener {
        fun onButtonSlidesClick()
    }

    companion object {
        /**
         * Searches depth-first and returns pagers in child order; a ViewPager is collected but not
         * searched, so pagers nested inside another pager are not returned.
         */
        fun findViewPagers(group: ViewGroup): ArrayList<ViewPager> {
            val result: ArrayList<ViewPager> = ArrayList<ViewPager>()
            for (i in 0 until group.childCount) {
                val child: View = group.getChildAt(i)
                if (child is ViewPager) {
                    result.add(child)
                } else if (child is ViewGroup) {
                    val deeperChildren: ArrayList<ViewPager> = SwitchView.findViewPagers(child)
                    result.addAll(deeperChildren)
                }
            }
            return result
        }

        /**
         * Exposes the private big-view lookup as a static method to Java callers.
         */
        @JvmStatic fun getBigView(switchView: SwitchView): SwitchableFrameLayout? {
            return switchView.getCurrentBigView()
        }

        /**
         * Re-applies the small container's size and margins, then gives the big container
         * MATCH_PARENT params whose margins come only from its SwitchParams. After a swap or a
         * restore, this leaves the big container filling the parent.
         */
        @JvmStatic fun resetLayoutParams(switchView: SwitchView) {
            switchView.setupSmallView()
            // reset layout params of the big view to fill the parent
            val layoutParams: FrameLayout.LayoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            )
            layoutParams.setMargins(0, 0, 0, 0)
            val currentBigView: SwitchableFrameLayout? = switchView.getCurrentBigView()
            if (currentBigView != null) {
                currentBigView.getSwitchParams()?.applyMargins(layoutParams)
            }

            switchView.getCurrentBigView()?.setLayoutParams(layoutParams)
        }
    }

    // swap containers params
    lateinit var secondContainer: SwitchableFrameLayout
    lateinit var firstContainer: SwitchableFrameLayout

    // configuration variables
    var containerType: Int = 1

    /**
     * Pixel sizes read from attributes, defaulting to 0; setupSmallView copies them onto the small
     * container.
     */
    var smallViewWidth: Int = 0
    var smallViewHeight: Int = 0
    private var smallViewAdditionalSideMargin: Int = 0
    /**
     * The params object that applySmallViewMargins assigns to the small container.
     * onSaveInstanceState dereferences it with !!, so it must be built first, which init does
     * through createSmallViewParams.
     */
    var smallViewParams: FrameLayout.LayoutParams? = null

    var switchEnabled: Boolean = false
    /**
     * While true, onInterceptTouchEvent takes every touch and animateSwitch returns early.
     */
    var touchLocked: Boolean = false

    /**
     * One listener instance, tied to this view, is attached to every animation started by
     * animateSwitch.
     */
    val animationListener: Animation.AnimationListener = SwitchAnimationListener(this)
    var buttonSlidesListener: OnButtonSlidesClickListener? = null

    init {

        // The inflation must come before the findViewById calls below, since both containers come
        // from this layout.
        View.inflate(context, R.layout.view_slide, this)

        secondContainer = findViewById<View>(R.id.second_container) as SwitchableFrameLayout
        firstContainer = findViewById<View>(R.id.first_container) as SwitchableFrameLayout
        setSaveEnabled(true)

        // hide small view
        val smallViewParams = getCurrentSmallView()?.layoutParams as FrameLayout.LayoutParams
        // Zeroing the size hides the small container; onMeasure later sees the zero and calls
        // setupSmallView.
        smallViewParams.height = 0
        smallViewParams.width = 0

        if (attrs != null) {
            val typedArray: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.SwitchView, 0, 0)
            try {
                smallViewWidth = typedArray.getDimensionPixelSize(6, 0)
                smallViewHeight = typedArray.getDimensionPixelSize(1, 0)

                val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager;
                val point: Point = Point()
                wm.defaultDisplay.getSize(point)

                // This centres the small container vertically on the display, e.g. display height
                // 1920 and small height 400 give 960 - 200 = 760. The margins are written into the
                // container's own params object, which createSmallViewParams copies below.
                smallViewParams.topMargin = point.y / 2 - smallViewHeight / 2
                smallViewParams.leftMargin = typedArray.getDimensionPixelSize(2, 0)
                smallViewParams.rightMargin = typedArray.getDimensionPixelSize(3, 0)
                typedArray.getDimensionPixelSize(0, 0)

            } finally {
                // Recycling in finally releases the TypedArray even if a read throws.
                typedArray.recycle()
            }
        }

        // Builds smallViewParams as a copy of the small container's current params, including the
        // margins set above, and sets gravity END.
        createSmallViewParams()
    }

    private fun getCurrentBigView(): SwitchableFrameLayout? {
        // The big view is the container not chosen by containerType: type 1 maps to container 2,
        // and any other value maps to container 1.
        return getContainer(if (containerType == 1) 2 else 1)
    }

    /**
     * Throws for a type other than 1 or 2, and !! throws if switchParams is null. The container's
     * margins are taken from switchParams and a relayout is requested before the child is added.
     */
    fun addChildToContainer(child: View, switchParams: SwitchableFrameLayout.SwitchParams?, containerType: Int) {

        checkContainerType(containerType)

        val container: SwitchableFrameLayout? = getContainer(containerType)
        container?.setSwitchParams(switchParams!!)

        if (container != null) {
            container.switchParams.applyMargins(container.layoutParams as ViewGroup.MarginLayoutParams)
            container.requestLayout()
        }

        container?.addView(child)
    }

    fun checkContainerType(containerType: Int) {
        if (containerType < 1 || containerType > 2)
            throw IllegalArgumentException("wrong containers type provided")
    }

    fun setupSmallView() {

        // Throws only when both dimensions are negative; a single negative value passes.
        if (smallViewWidth < 0 && smallViewHeight < 0)
            throw IllegalArgumentException("smallViewPercent should be between 0 and 1")

        // set small view margins and sizes
        val smallViewParams: FrameLayout.LayoutParams? = getCurrentSmallView()?.layoutParams as FrameLayout.LayoutParams
        smallViewParams?.width = smallViewWidth
        smallViewParams?.height = smallViewHeight

        applySmallViewMargins()

        // bring small view to front
        val smallView: View? = getCurrentSmallView()

        applySmallViewMargins()

        // In a FrameLayout the last child draws on top, so this keeps the small container above
        // the big one.
        this@SwitchView.bringChildToFront(smallView)

        // add onClick listener
        smallView?.setOnClickListener(SmallViewClickListener(this))
    }

    /**
     * After checkContainerType has passed, only 1 or 2 reaches the when, so the else branch yields
     * null only in theory.
     */
    fun getContainer(containerType: Int): SwitchableFrameLayout? {
        checkContainerType(containerType)

        return when (containerType) {
            1 -> firstContainer
            2 -> secondContainer
            else -> null
        }
    }

    fun animateSwitch() {

        // dont animate if small view is empty
        if (getCurrentSmallView()?.childCount == 0)
            return

        // forbid animation during previous animation
        if (touchLocked)
            return

        // remove slides buttons from the first container
        val firstContainer: ViewGroup = getContainer(1)!!
        val firstContainerChildrenCount = firstContainer.childCount
        if (firstContainerChildrenCount != 0) {
            for (i in 0 until firstContainerChildrenCount) {
                val child = firstContainer.getChildAt(i)
                // Only direct FrameLayout children whose id is button_slides are removed.
                if (child is FrameLayout && child.getId() == R.id.button_slides) {
                    (child.parent as ViewGroup).removeView(child)
                }
            }
        }

        setupSmallView()

        // reset all view pagers state
        val viewPagers: ArrayList<ViewPager> = findViewPagers(this)
        for (viewPager in viewPagers) {
            // beginFakeDrag fails while a real drag is running; otherwise an immediate endFakeDrag
            // settles the pager.
            if (viewPager.beginFakeDrag()) {
                viewPager.endFakeDrag()
            }
        }

        val smallView: SwitchableFrameLayout? = getCurrentSmallView()

        createSmallViewParams()
        // The target is this view's full measured width and height, with the small container's own
        // SwitchParams margins applied below.
        val bigViewParams: FrameLayout.LayoutParams = FrameLayout.LayoutParams(width, height)

        smallView?.getSwitchParams()?.applyMargins(bigViewParams)

        val animation: Animation = SwitchAnimation(smallView, bigViewParams)
        animation.setAnimationListener(animationListener)

        smallView?.startAnimation(animation)
    }

    fun getCurrentSmallView(): SwitchableFrameLayout? {
        return getContainer(containerType)
    }

    fun createSmallViewParams() {
        val params: ViewGroup.MarginLayoutParams = getCurrentSmallView()?.layoutParams as ViewGroup.MarginLayoutParams
        smallViewParams = FrameLayout.LayoutParams(params)
        smallViewParams?.gravity = Gravity.END
    }

    fun applySmallViewMargins() {
        smallViewParams?.rightMargin = smallViewAdditionalSideMargin +
                resources.getDimensionPixelSize(R.dimen.small_view_margin_right)
        getCurrentSmallView()?.layoutParams = smallViewParams
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Returning true while locked keeps touches from reaching the children.
        return touchLocked || super.onInterceptTouchEvent(ev)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val smallView: FrameLayout? = getCurrentSmallView()
        val currentParams: ViewGroup.LayoutParams? = smallView?.layoutParams

        if (smallView != null && currentParams != null) {
            // Catches the zero size set in init, so the first measure pass sizes the small
            // container.
            if (currentParams.width == 0 || currentParams.height == 0) {
                setupSmallView()
            }
        }
    }

    override fun onRestoreInstanceState(state: Parcelable) {

        // Any other state type goes straight to the superclass, with no fields restored.
        if (state !is SwitchViewState) {
            super.onRestoreInstanceState(state)
            return
        }

        val savedState = state
        super.onRestoreInstanceState(savedState.getSuperState())

        val smallView: FrameLayout? = getCurrentSmallView()
        val params: ViewGroup.MarginLayoutParams = smallView?.layoutParams as ViewGroup.MarginLayoutParams
        // A fresh copy of the current small container's params, overwritten with the four saved
        // margins.
        smallViewParams = FrameLayout.LayoutParams(params)

        smallViewParams?.topMargin = savedState.topMargin
        smallViewParams?.leftMargin = savedState.leftMargin
        smallViewParams?.rightMargin = savedState.rightMargin
        smallViewParams?.bottomMargin = savedState.bottomMargin

        // Restoring the type can swap which container is small before the next layout.
        containerType = savedState.savedContainerType

        this.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Waits for a layout with a positive size, runs resetLayoutParams once and
                // unregisters; setupSmallView inside that call recomputes rightMargin again.
                if (width > 0 && height > 0) {
                    SwitchView.resetLayoutParams(this@SwitchView)
                    this@SwitchView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            }
        })
    }

    override fun onSaveInstanceState(): Parcelable {

        val superState: Parcelable? = super.onSaveInstanceState()

        val state = SwitchViewState(superState)
        state.savedContainerType = this.containerType

        // Requires smallViewParams to be non-null; init guarantees this through
        // createSmallViewParams.
        state.topMargin = smallViewParams!!.topMargin
        state.bottomMargin = smallViewParams!!.bottomMargin
        state.leftMargin = smallViewParams!!.leftMargin
        state.rightMargin = smallViewParams!!.rightMargin

        return state
    }

    fun setOnClickButtonSlidesListener(listener: OnButtonSlidesClickListener?) {
        buttonSlidesListener = listener
    }

    fun setSmallViewAdditionalSideMargin(margin: Int) {
        // Skips work when the margin is unchanged. Otherwise rightMargin becomes margin plus the
        // small_view_margin_right dimension, e.g. 16 + 24 = 40.
        if (smallViewAdditionalSideMargin == margin) {
            return
        }
        smallViewAdditionalSideMargin = margin
        applySmallViewMargins()
    }

    /**
     * Save the state of the switch view
     */
    internal class SwitchViewState : BaseSavedState {

        /**
         * Written after the superclass state, in the order type, top, left, right, bottom, and
         * read back in that same order.
         */
        var savedContainerType: Int = 0
        var topMargin: Int = 0
        var leftMargin: Int = 0
        var rightMargin: Int = 0
        var bottomMargin: Int = 0

        constructor(superState: Parcelable?) : super(superState)

        /**
         * The read order must match writeToParcel exactly, or the values land in the wrong fields.
         */
        constructor(source: Parcel) : super(source) {
            savedContainerType = source.readInt()
            topMargin = source.readInt()
            leftMargin = source.readInt()
            rightMargin = source.readInt()
            bottomMargin = source.readInt()
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            super.writeToParcel(dest, flags)
            dest.writeInt(savedContainerType)
            dest.writeInt(topMargin)
            dest.writeInt(leftMargin)
            dest.writeInt(rightMargin)
            dest.writeInt(bottomMargin)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SwitchViewState> = object : Parcelable.Creator<SwitchViewState> {
                override fun createFromParcel(source: Parcel): SwitchViewState = SwitchViewState(source)

                override fun newArray(size: Int): Array<SwitchViewState?> = arrayOfNulls(size)
            }
        }
    }

}

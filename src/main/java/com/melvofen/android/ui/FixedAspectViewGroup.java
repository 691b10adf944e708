/*
 * Lays out children as a RelativeLayout but forces its own size to a fixed width-to-height ratio,
 * read from a styled attribute or set in code. onMeasure first measures normally, then trims the
 * side that is too long and measures again with exact specs, so the children are laid out inside
 * the trimmed box. A ratio of zero or below turns the correction off.
 */
package com.melvofen.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import app.audio.AudioAttrs;

import com.melvofen.android.utils.Logger;

public class FixedAspectViewGroup extends RelativeLayout {
    public float aspect = 1;

    public FixedAspectViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, AudioAttrs.FIXED_ASPECT_VIEW_GROUP, 0, 0);
            try {
                // Index 0 of the styled array holds the ratio; without the attribute the default
                // of 1, a square, stays.
                aspect = a.getFloat(0, aspect);
            } finally {
                a.recycle();
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        if (aspect <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        Logger.log(Log.DEBUG, "FixedAspectViewGroup", "onMeasure: " + widthMode + ", " + parentWidth + ", " + heightMode + ", " + parentHeight);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measuredHeight = getMeasuredHeight();
        int measuredWidth = getMeasuredWidth();

        // A zero side would make the current ratio undefined, so the first-pass size is kept as
        // is.
        if (measuredHeight <= 0 || measuredWidth <= 0)
            return;

        float aspectCurrent = (float) measuredWidth / (float) measuredHeight;

        int newHeight = measuredHeight;
        int newWidth = measuredWidth;

        // Shrink the side that exceeds the requested aspect ratio
        if (aspectCurrent > aspect) {
            // Example: measured 1000x400 with aspect 1.5 gives a current ratio of 2.5, so the
            // width becomes 600 and the height stays 400.
            newWidth = (int) (measuredHeight * aspect);
        } else {
            // Example: measured 300x600 with aspect 1.5 gives 0.5, so the height becomes 200; the
            // int cast drops any fraction.
            newHeight = (int) (measuredWidth / aspect);
        }

        Logger.log(Log.DEBUG, "FixedAspectViewGroup", "measuredHeight = " + measuredHeight + ", measuredWidth = " +
                measuredWidth + "  ||  newHeight = " + newHeight + ", newWidth = " + newWidth);

        // The second pass with EXACTLY specs fixes the final size and measures the RelativeLayout
        // children again inside it.
        super.onMeasure(MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY));
    }

    /**
     * The new ratio only applies on the next measure pass, because nothing here requests a layout.
     */
    public final void setAspect(float aspect) {
        this.aspect = aspect;
    }
}

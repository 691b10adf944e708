/*
 * Animates a view's FrameLayout size and margins from their values at construction to a target
 * LayoutParams over 300 ms. Each frame it applies a fresh LayoutParams, so the layout is redone at
 * every step.
 */
package com.melvofen.android.ui.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

/**
 * Grows the small view of a SwitchView from its current size and margins to the big view's
 * layout, so that it fills the switch view when the animation ends.
 */
public class SwitchAnimation extends Animation {

    private final View view;
    private final FrameLayout.LayoutParams target;
    private final int startWidth;
    private final int startHeight;
    private final int startLeft;
    private final int startTop;
    private final int startRight;
    private final int startBottom;

    public SwitchAnimation(View view, FrameLayout.LayoutParams target) {
        this.view = view;
        this.target = target;
        // If the view has no FrameLayout params, the target is copied instead, so the margins
        // start at their end values and only the size moves.
        FrameLayout.LayoutParams start = view != null && view.getLayoutParams() instanceof FrameLayout.LayoutParams
                ? (FrameLayout.LayoutParams) view.getLayoutParams() : new FrameLayout.LayoutParams(target);
        // The view's measured size is used rather than the params' width and height, which may
        // hold a MATCH_PARENT or WRAP_CONTENT constant.
        startWidth = view != null ? view.getWidth() : start.width;
        startHeight = view != null ? view.getHeight() : start.height;
        startLeft = start.leftMargin;
        startTop = start.topMargin;
        startRight = start.rightMargin;
        startBottom = start.bottomMargin;
        setDuration(300);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (view == null) return;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                step(startWidth, target.width, interpolatedTime),
                step(startHeight, target.height, interpolatedTime));
        params.gravity = target.gravity;
        params.setMargins(step(startLeft, target.leftMargin, interpolatedTime),
                step(startTop, target.topMargin, interpolatedTime),
                step(startRight, target.rightMargin, interpolatedTime),
                step(startBottom, target.bottomMargin, interpolatedTime));
        view.setLayoutParams(params);
    }

    private static int step(int from, int to, float fraction) {
        // Linear, truncated toward zero: from 100 to 300 at 0.5 gives 200, and from 0 to 5 at 0.25
        // gives 1.
        return (int) (from + (to - from) * fraction);
    }

    @Override
    public boolean willChangeBounds() {
        // Tells the animation framework that the view's bounds change on every frame.
        return true;
    }
}

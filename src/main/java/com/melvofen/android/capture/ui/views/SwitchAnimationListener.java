package com.melvofen.android.capture.ui.views;

import android.view.animation.Animation;

/**
 * Locks touches while the small view grows; at the end the containers swap roles, so the grown
 * view becomes the big view and the other one the new small view.
 */
public final class SwitchAnimationListener implements Animation.AnimationListener {

    public final SwitchView switchView;

    public SwitchAnimationListener(SwitchView switchView) {
        this.switchView = switchView;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        switchView.setTouchLocked(true);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // containerType names the small-view container: 1 becomes 2 and 2 becomes 1.
        switchView.setContainerType(switchView.getContainerType() == 1 ? 2 : 1);
        SwitchView.resetLayoutParams(switchView);
        switchView.setTouchLocked(false);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}

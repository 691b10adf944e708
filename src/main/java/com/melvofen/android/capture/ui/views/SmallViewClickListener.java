package com.melvofen.android.capture.ui.views;

import android.view.View;

/**
 * A click on the small view switches it with the big view, when switching is enabled.
 */
public final class SmallViewClickListener implements View.OnClickListener {

    public final SwitchView switchView;

    public SmallViewClickListener(SwitchView switchView) {
        this.switchView = switchView;
    }

    @Override
    public void onClick(View v) {
        if (switchView.getSwitchEnabled()) {
            switchView.animateSwitch();
        }
    }
}

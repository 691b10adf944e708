package com.melvofen.android.capture.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melvofen.android.capture.multitrack.CaptureManager;

/**
 * Overlay of the capture screen (layout rotation_hint) that asks to turn the device to landscape.
 * CaptureActivity fills the view fields after inflating it and sets the mode from the sensor
 * orientation. The hint texts sit in rotated_layout, which is turned to read upright while the
 * device is held in portrait.
 */
public class RotationHintLayout extends ConstraintLayout {
    public boolean initialized;
    public View btnLibrary;
    public View rotated_layout;
    public View textWrongLandscape;
    public View imageWrongLandscape;
    public CaptureManager captureManager;
    public LayoutMode mode = LayoutMode.HIDDEN;
    public boolean forceLibraryButtonInvisible;

    public RotationHintLayout(Context context) {
        super(context);
    }

    public RotationHintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotationHintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMode(LayoutMode mode) {
        this.mode = mode;
        if (!initialized) {
            return;
        }
        boolean rotateHint = mode == LayoutMode.DEFAULT_MODE || mode == LayoutMode.UPSIDE_DOWN;
        boolean wrongLandscape = mode == LayoutMode.WRONG_LANDSCAPE;
        setVisibility(mode == LayoutMode.HIDDEN ? View.GONE : View.VISIBLE);
        rotated_layout.setVisibility(rotateHint ? View.VISIBLE : View.GONE);
        // The screen stays landscape, so the portrait hint is turned a quarter back to read upright.
        rotated_layout.setRotation(mode == LayoutMode.UPSIDE_DOWN ? 90f : -90f);
        textWrongLandscape.setVisibility(wrongLandscape ? View.VISIBLE : View.GONE);
        imageWrongLandscape.setVisibility(wrongLandscape ? View.VISIBLE : View.GONE);
        updateLibraryButton();
    }

    /**
     * Used by the multi-camera screen to keep the library button hidden while it is open.
     */
    public void setForceLibraryButtonInvisible(boolean invisible) {
        this.forceLibraryButtonInvisible = invisible;
        if (initialized) {
            updateLibraryButton();
        }
    }

    /**
     * The library is not offered while recording, since leaving would end the capture screen.
     */
    public final void updateLibraryButton() {
        boolean capturing = captureManager.capturing;
        btnLibrary.setVisibility(forceLibraryButtonInvisible || capturing ? View.INVISIBLE : View.VISIBLE);
    }
}

/*
 * Compound control that inflates minus and plus buttons around a MicLevelSeekBar and writes the
 * chosen level to currentMarker's target volume. A write happens when a button is tapped or when a
 * drag on the seek bar ends. Each progress change only refreshes the seek bar itself.
 * currentMarker is a public field set from outside, and nothing is written while it is null or
 * inactive.
 */
package com.melvofen.android.capture.mm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.melvofen.android.R;

import device.protocol.Marker;

public final class MicLevelView extends RelativeLayout {
    public Button buttonMinus;
    public Button buttonPlus;

    public MicLevelSeekBar micLevelSeekBar;

    public Marker currentMarker;

    public MicLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        RelativeLayout.inflate(getContext(), R.layout.view_marker_mic_volume, this);
        buttonMinus = (Button) findViewById(R.id.button_minus);
        buttonPlus = (Button) findViewById(R.id.button_plus);
        micLevelSeekBar = (MicLevelSeekBar) findViewById(R.id.mic_seek_bar);

        // The listener fields are assigned by their initializers after super() and before this
        // body runs, so they are non-null here.
        buttonPlus.setOnClickListener(clickListener);
        buttonMinus.setOnClickListener(clickListener);

        micLevelSeekBar.setOnSeekBarChangeListener(seekBarListener);
    }

    public final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int level, boolean fromUser) {
            // This runs on every progress change, including changes made in code, but does not
            // touch the marker.
            micLevelSeekBar.updateSeekBar(level);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {}

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            syncMarkerLevel();
        }
    };

    public final View.OnClickListener clickListener = view -> {
        if (view == buttonPlus) {
            micLevelSeekBar.increaseLevel();
        } else if (view == buttonMinus) {
            micLevelSeekBar.decreaseLevel();
        }

        syncMarkerLevel();
    };

    /**
     * A null marker, or one whose active flag is false, leaves the seek bar level unsent.
     */
    private void syncMarkerLevel() {
        Marker marker = getCurrentMarker();
        if (marker != null && marker.active) {
            Marker currentMarker = getCurrentMarker();
            if (currentMarker != null) {
                currentMarker.setTargetVolume(micLevelSeekBar.getCurrentLevel());
            }
        }
    }

    public Marker getCurrentMarker() {
        return currentMarker;
    }
}

package com.melvofen.android.capture.mm;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import kotlin.jvm.internal.Intrinsics;

/**
 * Seek bar that counts raw progress from 0 but exposes levels minLevel..maxLevel through
 * setProgress and getCurrentLevel.
 */
public final class MicLevelSeekBar extends AppCompatSeekBar {
    public int minLevel = -12;
    public int maxLevel = 20;

    public final int getCurrentLevel() {
        return this.getProgress() + this.minLevel;
    }

    public MicLevelSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkNotNullParameter(context, "context");
        // Defaults give max 32. setProgress(0) selects level 0, which is raw progress 12.
        setMax(maxLevel - minLevel);
        setProgress(0);
    }

    /**
     * Called with the raw progress on every change; the bar describes the level it now shows.
     */
    public final void updateSeekBar(int progress) {
        setContentDescription(String.valueOf(progress + this.minLevel));
    }

    // One level up or down, as the plus and minus buttons step it.
    public final void increaseLevel() {
        setProgress(getCurrentLevel() + 1);
    }

    public final void decreaseLevel() {
        setProgress(getCurrentLevel() - 1);
    }

    // Progress is given as a level; the bar itself counts from minLevel.
    @Override
    public synchronized void setProgress(int progress) {
        // getProgress still returns the raw value. For example, level 3 with minLevel -12 is
        // stored as 15.
        super.setProgress(progress - this.minLevel);
    }
}

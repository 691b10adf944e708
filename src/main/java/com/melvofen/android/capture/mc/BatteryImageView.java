/*
 * Draws a battery gauge as a rounded fill bar painted under a battery outline drawable, sized by a
 * charge fraction that setLevel stores. setLevel turns a percentage into a clamped fraction and
 * decides the low-battery color, and onDraw reads both fields on every redraw. The level survives
 * view-state saving through the nested BatteryImageState parcel: onSaveInstanceState writes it,
 * and its creator rebuilds it for onRestoreInstanceState. The outline drawable is chosen from a
 * styled attribute in the constructor, or later through setBatteryType.
 */
package com.melvofen.android.capture.mc;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatImageView;

import com.melvofen.android.R;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.internal.DefaultConstructorMarker;

import app.audio.AudioAttrs;

public final class BatteryImageView extends AppCompatImageView {

    /**
     * Only setLevel reads this, so switching it on or off changes the color at the next setLevel
     * call, not at once.
     */
    public boolean lowBatteryWarningEnabled;
    public Paint paint;
    public final RectF bounds;
    public double level;
    public boolean lowBattery;

    public BatteryImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs, 0);

        // Flag 1 is Paint.ANTI_ALIAS_FLAG, which smooths the rounded corners of the fill.
        paint = new Paint(1);
        paint.setStyle(Paint.Style.FILL);

        // -1 means no level yet, and onDraw skips the fill until setLevel stores a value in 0..1.
        level = -1;
        bounds = new RectF(0, 0, 0, 0);
        TypedArray ta =
                context.getTheme().obtainStyledAttributes(attrs, AudioAttrs.attrIdsA, 0, 0);
        try {
            // Reads index 0 of the attribute set, with a default of 0. A 0 picks the battery_mc8
            // outline and any other value picks battery_mc, the same mapping setBatteryType uses.
            int batteryType = ta.getInt(0, 0);
            setImageResource(batteryType == 0 ? R.drawable.battery_mc8 : R.drawable.battery_mc);
        } finally {
            // Recycled in finally so the TypedArray is released even if reading it or setting the
            // image throws.
            ta.recycle();
        }
    }

    @ColorInt
    public final int getColor() {
        // White in the low-battery state, otherwise the fixed color parsed from the hex string.
        return lowBattery ? Color.WHITE : Color.parseColor("#FFBA34");
    }

    public final double getLevel() {
        return level;
    }

    @Override
    public void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");

        if (level != -1) {
            // The inset and the width held back at full charge are both given in dp and converted
            // with the screen density.
            float padding = getContext().getResources().getDisplayMetrics().density * 2.0F;
            float barWidth = getContext().getResources().getDisplayMetrics().density * 3.0F;
            int width = canvas.getWidth();
            float height = canvas.getHeight() - padding;
            // The right edge is (width - padding - barWidth·level⁴)·level. With density 2 (padding
            // 4, barWidth 6) and a 100 px canvas, level 1 gives 90 and level 0.5 gives 95.625·0.5
            // ≈ 47.8. The level⁴ term keeps the held-back width near zero except close to full
            // charge.
            bounds.set(
                    padding,
                    padding,
                    (float) ((width - padding - barWidth * Math.pow(level, 4)) * level),
                    height
            );
            paint.setColor(getColor());
            canvas.drawRoundRect(bounds, 5, 5, paint);
        }
        // Called after the fill so the outline drawable is painted over it.
        super.onDraw(canvas);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        Intrinsics.checkNotNullParameter(state, "state");
        if (state instanceof BatteryImageState) {
            BatteryImageState saved = (BatteryImageState) state;
            super.onRestoreInstanceState(saved.getSuperState());
            // Only the level is read back from the saved state; the low-battery flag keeps its
            // current value.
            level = saved.level;
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        BatteryImageState state =
                new BatteryImageState(super.onSaveInstanceState());
        // The level is added on top of the superclass state, so the parcel carries both.
        state.level = level;
        return state;
    }

    public final void setBatteryType(int type) {
        int batteryResource = type == 0 ? R.drawable.battery_mc8 : R.drawable.battery_mc;
        setImageResource(batteryResource);
        invalidate();
    }

    public final void setLevel(int battery) {
        // Converts percent to a fraction clamped to 0..1, so 150 gives 1.0, -5 gives 0.0 and 40
        // gives 0.4.
        double level = battery / 100.0;
        if (level < 0.0) {
            level = 0.0;
        } else if (level > 1.0) {
            level = 1.0;
        }

        this.level = level;

        // The battery counts as low only when the warning is enabled and the fraction is at most
        // 0.33, so 33% counts and 34% does not.
        lowBattery = lowBatteryWarningEnabled && this.level <= 0.33;
        // Schedules onDraw so the new width and color appear.
        invalidate();
    }

    public static final class BatteryImageState extends BaseSavedState {

        /**
         * CREATOR is the static field the Parcelable machinery looks up to rebuild this state from
         * a parcel.
         */
        public static final StateCreator CREATOR = new StateCreator(null);
        /**
         * Defaults to -1.0, the same no-level value the view uses.
         */
        public double level = -1.0;

        public BatteryImageState(Parcel parcel) {
            super(parcel);
            // Reads fields in the order writeToParcel writes them: superclass state first, then
            // the level.
            level = parcel.readDouble();
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            super.writeToParcel(parcel, flags);
            parcel.writeDouble(level);
        }

        public BatteryImageState(Parcelable superState) {
            super(superState);
        }

        public static final class StateCreator implements Creator {
            public StateCreator(DefaultConstructorMarker marker) {
            }

            @Override
            public Object createFromParcel(Parcel parcel) {
                Intrinsics.checkNotNullParameter(parcel, "parcel");
                return new BatteryImageState(parcel);
            }

            @Override
            public Object[] newArray(int size) {
                return new BatteryImageState[size];
            }
        }
    }
}

/*
 * Shows a marker color by switching the level of its background drawable, with one level for each
 * MarkerColor value. The starting color comes from a styled attribute that holds the enum ordinal.
 */
package com.melvofen.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import app.audio.AudioAttrs;

import com.melvofen.android.R;
import com.melvofen.android.swivlconnect.device.MarkerColor;

public final class MarkerColorSelector extends View {
    public MarkerColor markerColor = MarkerColor.NONE;

    public MarkerColorSelector(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                AudioAttrs.MARKER_COLOR_SELECTOR,
                0, 0
        );

        MarkerColor position;
        try {
            // The background must be set before setMarkerColor runs, because that method reads it
            // to set the level.
            setBackgroundResource(R.drawable.bg_marker_color_selector);

            MarkerColor[] colors = MarkerColor.values();
            // Attribute 0 is read as a MarkerColor ordinal and defaults to 0; an out-of-range
            // value throws ArrayIndexOutOfBoundsException.
            position = colors[a.getInt(0, 0)];
        } finally {
            a.recycle();
        }

        setMarkerColor(position);
    }

    public final MarkerColor getMarkerColor() {
        return this.markerColor;
    }

    public final void setMarkerColor(MarkerColor markerColor) {
        this.markerColor = markerColor;
        Drawable d = getBackground();
        // Background level 0 is reserved, color levels start at 1
        if (d != null) {
            // Example: the color at ordinal 2 selects drawable level 3.
            d.setLevel(markerColor.ordinal() + 1);
        }

    }
}

/*
 * Draws a marker icon, and when a color is set, also a colored panel and a two-circle dot on top
 * of it. setMarkerType picks the drawable and the panel's top offset, and setMarkerColor picks the
 * fill color and triggers a redraw. The constructor applies both from the view's styled
 * attributes. onDraw lets the image view draw the icon first and then paints over it with the
 * shared paints.
 */
package com.melvofen.android.capture.mm;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.melvofen.android.R;

import app.common.core.Styleables;
import com.melvofen.android.swivlconnect.device.MarkerColor;
import app.melvofen.packet.MelvofenPacketUtils;

public final class MarkerView extends AppCompatImageView {
    public MarkerType markerType;
    public MarkerColor markerColor;
    /**
     * Top edge, in pixels, of the colored panel drawn by onDraw; setMarkerType sets it to 30dp for
     * PRIMARY and 24dp for any other type.
     */
    public float markerHeight;

    /**
     * Corner radius in pixels: 8dp scaled by screen density, so 16px at density 2.
     */
    public final float cornerRadius;
    public Paint fillPaint;
    public Paint borderPaint;
    public Paint dotPaint;

    /**
     * Fields are applied here through setMarkerType and setMarkerColor, so the drawable,
     * markerHeight and fill color follow the layout attributes.
     */
    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        markerType = MarkerType.SECONDARY;
        markerColor = MarkerColor.NONE;

        cornerRadius = context.getResources().getDisplayMetrics().density * 8.0F;
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Transparent color made fully opaque, which draws the border in black
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.TRANSPARENT);
        borderPaint.setAlpha(255);
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setStyle(Paint.Style.FILL);

        // If an attribute is absent, the type falls back to SECONDARY and the color to MarkerColor
        // index 0. An int outside either enum's range makes values()[...] throw
        // ArrayIndexOutOfBoundsException, and the finally block still recycles the TypedArray.
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, Styleables.MARKER_VIEW, 0, 0);

        try {
            // Index 1 holds the marker type, index 0 the marker color
            setMarkerType(MarkerType.values()[attributes.getInt(1, MarkerType.SECONDARY.ordinal())]);
            setMarkerColor(MarkerColor.values()[attributes.getInt(0, 0)]);
        } finally {
            attributes.recycle();
        }
    }

    /**
     * Centers the circle horizontally and places it vertically halfway down the canvas height
     * minus 30 raw pixels, so a 130px-tall canvas gives y = 50. The radius is given in dp and
     * converted to pixels.
     */
    public final void drawDot(Canvas canvas, float radius, Paint paint) {
        canvas.drawCircle(
            canvas.getWidth() / 2F,
            (canvas.getHeight() - 30.0F) / 2F,
            MelvofenPacketUtils.dpToPx(getContext(), radius),
            paint
        );
    }

    public final MarkerType getMarkerType() {
        return markerType;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With MarkerColor.NONE, only the icon drawn by super.onDraw is shown.
        if (markerColor != MarkerColor.NONE) {
            RectF rect =
                new RectF(0F, markerHeight, canvas.getWidth(), canvas.getHeight());
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, fillPaint);
            // The square rectangle covers everything except the bottom cornerRadius strip, so only
            // the panel's bottom two corners stay rounded.
            canvas.drawRect(
                rect.left,
                rect.top,
                rect.right,
                rect.bottom - cornerRadius,
                fillPaint
            );

            // The dot's color is copied from fillPaint on every draw, so it follows the latest
            // setMarkerColor call.
            dotPaint.setColor(fillPaint.getColor());
            // The larger circle is drawn first and the dot on top of it, which leaves an 11dp
            // black ring for both types (17 − 6 and 21 − 10).
            float borderRadius = markerType == MarkerType.SECONDARY ? 17f : 21f;
            float dotRadius = markerType == MarkerType.SECONDARY ? 6f : 10f;
            drawDot(canvas, borderRadius, borderPaint);
            drawDot(canvas, dotRadius, dotPaint);
        }
    }

    public final void setMarkerColor(MarkerColor color) {
        markerColor = color;
        if (color != MarkerColor.NONE) {
            int colorRes;
            // Colors follow the declaration order of MarkerColor
            switch (color.ordinal()) {
                case 1:
                    colorRes = R.color.marker_color_blue;
                    break;
                case 2:
                    colorRes = R.color.marker_color_orange;
                    break;
                case 3:
                    colorRes = R.color.marker_color_red;
                    break;
                case 4:
                    colorRes = R.color.marker_color_purple;
                    break;
                case 5:
                    colorRes = R.color.marker_color_green;
                    break;
                // This case handles ordinal 0 and any ordinal above 5.
                default:
                    colorRes = R.color.marker_color_none;
                    break;
            }
            fillPaint.setColor(ContextCompat.getColor(getContext(), colorRes));
        } else {
            fillPaint.setColor(Color.TRANSPARENT);
        }

        // Forces onDraw to run again so the panel and dot pick up the new color.
        invalidate();
    }

    public final void setMarkerType(MarkerType type) {
        markerType = type;
        if (type == MarkerType.PRIMARY) {
            setImageResource(R.drawable.ic_primary_marker);
            markerHeight = MelvofenPacketUtils.dpToPx(getContext(), 30.0F);
        } else {
            setImageResource(R.drawable.ic_secondary_marker);
            markerHeight = MelvofenPacketUtils.dpToPx(getContext(), 24.0F);
        }
    }

    public enum MarkerType {
        PRIMARY, SECONDARY
    }
}

/*
 * A composite battery widget that inflates the view_battery layout into itself, keeps the gauge
 * and the charging icon found there, and forwards level and color queries to the gauge.
 */
package com.melvofen.android.capture.mc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melvofen.android.R;

import kotlin.jvm.internal.Intrinsics;

public final class BatteryView extends FrameLayout {
    public final BatteryImageView batteryImageView;
    public final ImageView chargeIcon;

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkNotNullParameter(context, "context");
        // Must run before the findViewById calls. Each lookup throws NullPointerException if the
        // layout lacks that id.
        inflate(getContext(), R.layout.view_battery, this);

        View findViewById = findViewById(R.id.battery_image_view);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(R.id.battery_image_view)");
        batteryImageView = (BatteryImageView) findViewById;

        findViewById = findViewById(R.id.icon_charge);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(R.id.icon_charge)");
        chargeIcon = (ImageView) findViewById;
    }

    public final int getColor() {
        return batteryImageView.getColor();
    }

    public final double getLevel() {
        return batteryImageView.getLevel();
    }

    public final void setBatteryLevel(int level, boolean isCharging) {
        batteryImageView.setLevel(level);
        // Uses GONE rather than INVISIBLE, so a hidden charge icon takes no layout space.
        chargeIcon.setVisibility(isCharging ? View.VISIBLE : View.GONE);
    }
}

/*
 * Sets the visibility of a BatteryIndicatorBinding's root view. If the root is null it fails
 * first, with an error naming expression, instead of calling setVisibility on null.
 */
package app.ui;

import android.view.ViewGroup;

import app.databinding.BatteryIndicatorBinding;

import kotlin.jvm.internal.Intrinsics;

public final class ViewGroupVisibility {
    public static void applyVisibility(BatteryIndicatorBinding batteryIndicatorBinding, String expression, int visibility) {
        ViewGroup group = batteryIndicatorBinding.getRoot();
        Intrinsics.checkNotNullExpressionValue(group, expression);
        group.setVisibility(visibility);
    }
}

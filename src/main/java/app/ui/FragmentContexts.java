/*
 * Checks value for null, reporting valueExpression in the error, then returns the fragment's
 * requireContext. That call throws IllegalStateException when the fragment is not attached.
 */
package app.ui;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

public final class FragmentContexts {
    public static Context requireFragmentContext(String value, String valueExpression, BatteryWarningFragment batteryWarningFragment, String contextExpression) {
        Intrinsics.checkNotNullExpressionValue(value, valueExpression);
        Context contextRequireContext = batteryWarningFragment.requireContext();
        Intrinsics.checkNotNullExpressionValue(contextRequireContext, contextExpression);
        return contextRequireContext;
    }
}

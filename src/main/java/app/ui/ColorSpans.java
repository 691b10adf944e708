/*
 * Attaches a ForegroundColorSpan of the given color over start to end with the given span flags;
 * the range must lie within the builder's text.
 */
package app.ui;

import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

public final class ColorSpans {
    public static void applyColorSpan(int color, SpannableStringBuilder spannableStringBuilder, int start, int end, int flags) {
        spannableStringBuilder.setSpan(new ForegroundColorSpan(color), start, end, flags);
    }
}

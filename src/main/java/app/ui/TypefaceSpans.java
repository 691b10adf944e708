/*
 * Applies a TypefaceSpan built from the given Typeface over start to end with the given flags; the
 * range must lie within the builder's text.
 */
package app.ui;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.TypefaceSpan;

public final class TypefaceSpans {
    public static void applyTypefaceSpan(Typeface typeface, SpannableStringBuilder spannableStringBuilder, int start, int end, int flags) {
        spannableStringBuilder.setSpan(new TypefaceSpan(typeface), start, end, flags);
    }
}

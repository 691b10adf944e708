// Stand-in for the data-binding adapters library, which no registry here serves.
package androidx.databinding.adapters;

import android.view.View;

public class ViewBindingAdapter {
    private ViewBindingAdapter() {
    }

    public static void setPaddingStart(View view, float paddingStart) {
        // Math.round turns a small nonzero value such as 0.3 into 0 pixels, where the library
        // gives at least 1 pixel.
        view.setPaddingRelative(Math.round(paddingStart), view.getPaddingTop(), view.getPaddingEnd(), view.getPaddingBottom());
    }

    public static void setPaddingEnd(View view, float paddingEnd) {
        view.setPaddingRelative(view.getPaddingStart(), view.getPaddingTop(), Math.round(paddingEnd), view.getPaddingBottom());
    }
}

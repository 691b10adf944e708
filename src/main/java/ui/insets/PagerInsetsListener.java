/*
 * Applies window insets to a ViewPager, then hands the same insets to each page, so every page
 * sees the full system window insets rather than what an earlier page left. The insets passed back
 * up are, on each side, the smallest any page left unconsumed, capped by the pager's own.
 */
package ui.insets;

import android.graphics.Rect;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.OnApplyWindowInsetsListener;

public class PagerInsetsListener implements OnApplyWindowInsetsListener {
    public final ViewPager pager;
    /**
     * Reused across calls as scratch storage for the per-side minimum.
     */
    public final Rect minInsets;

    public PagerInsetsListener(ViewPager pager) {
        this.pager = pager;
        this.minInsets = new Rect();
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        WindowInsetsCompat insets2 = ViewCompat.onApplyWindowInsets(v, insets);
        // If the pager itself consumed the insets, no page receives them.
        if (insets2.isConsumed()) {
            return insets2;
        }
        Rect minInsets = this.minInsets;
        minInsets.left = insets2.getSystemWindowInsetLeft();
        minInsets.top = insets2.getSystemWindowInsetTop();
        minInsets.right = insets2.getSystemWindowInsetRight();
        minInsets.bottom = insets2.getSystemWindowInsetBottom();
        // Hand the insets to every page and keep the smallest value each side gets.
        int count = this.pager.getChildCount();
        for (int i = 0; i < count; i++) {
            // Each child gets insets2, not the previous child's result. Example: a top of 48 with
            // pages returning 48 and 0 gives a returned top of 0.
            WindowInsetsCompat childInsets = ViewCompat.dispatchApplyWindowInsets(this.pager.getChildAt(i), insets2);
            minInsets.left = Math.min(childInsets.getSystemWindowInsetLeft(), minInsets.left);
            minInsets.top = Math.min(childInsets.getSystemWindowInsetTop(), minInsets.top);
            minInsets.right = Math.min(childInsets.getSystemWindowInsetRight(), minInsets.right);
            minInsets.bottom = Math.min(childInsets.getSystemWindowInsetBottom(), minInsets.bottom);
        }
        return insets2.replaceSystemWindowInsets(minInsets.left, minInsets.top, minInsets.right, minInsets.bottom);
    }
}

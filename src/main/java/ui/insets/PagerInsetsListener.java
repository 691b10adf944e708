package ui.insets;

import android.graphics.Rect;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import compat.InsetsDispatcher;
import compat.InsetsState;
import compat.OnInsetsListener;

/**
 * Forwards window insets to every ViewPager page and reports the smallest inset per side.
 */
public class PagerInsetsListener implements OnInsetsListener {
    public final ViewPager pager;
    public final Rect minInsets;

    public PagerInsetsListener(ViewPager pager) {
        this.pager = pager;
        this.minInsets = new Rect();
    }

    @Override
    public InsetsState onApplyWindowInsets(View v, InsetsState insets) {
        InsetsState insets2 = InsetsDispatcher.apply(v, insets);
        // Consumed insets are returned unchanged, and the pages are never told about them.
        if (insets2.isConsumed()) {
            return insets2;
        }
        // minInsets is reused across calls, so all four sides are overwritten before the loop.
        Rect minInsets = this.minInsets;
        minInsets.left = insets2.getLeft();
        minInsets.top = insets2.getTop();
        minInsets.right = insets2.getRight();
        minInsets.bottom = insets2.getBottom();
        // Hand the insets to every page and keep the smallest value each side gets.
        int count = this.pager.getChildCount();
        for (int i = 0; i < count; i++) {
            InsetsState childInsets = InsetsDispatcher.dispatch(this.pager.getChildAt(i), insets2);
            minInsets.left = Math.min(childInsets.getLeft(), minInsets.left);
            minInsets.top = Math.min(childInsets.getTop(), minInsets.top);
            minInsets.right = Math.min(childInsets.getRight(), minInsets.right);
            minInsets.bottom = Math.min(childInsets.getBottom(), minInsets.bottom);
        }
        // Example: if the top is 24 and the pages return 0 and 24, the result's top is 0.
        return insets2.replace(minInsets.left, minInsets.top, minInsets.right, minInsets.bottom);
    }
}

/*
 * Holds single-entry attribute id arrays for reading styled attributes; each attribute's value
 * sits at index 0 of its array.
 */
package app.audio;

import com.melvofen.android.R;

public final class AudioAttrs {
    public static final int[] attrIdsA;
    public static final int[] attrIdsB;
    public static final int[] attrIdsC;
    public static final int[] attrIdsD;
    public static final int[] MARKER_COLOR_SELECTOR;
    public static final int[] FIXED_ASPECT_VIEW_GROUP;
    public static final int[] slidesPreviewViewAttrs;

    static {
        // attrIdsA and FIXED_ASPECT_VIEW_GROUP hold the same aspectRatio attribute in separate
        // arrays.
        attrIdsA = new int[]{R.attr.aspectRatio};
        attrIdsB = new int[]{R.attr.allowDividerBelow};
        attrIdsC = new int[]{R.attr.showAsAction};
        attrIdsD = new int[]{R.attr.titleMarginBottom};
        MARKER_COLOR_SELECTOR = new int[]{R.attr.markerColor};
        FIXED_ASPECT_VIEW_GROUP = new int[]{R.attr.aspectRatio};
        slidesPreviewViewAttrs = new int[]{R.attr.cached};
    }
}

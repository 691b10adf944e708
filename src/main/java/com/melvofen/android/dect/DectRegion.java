/*
 * Lists DECT regions, each pairing a flag for whether the region is supported with the string
 * resource id of its display label.
 */
package com.melvofen.android.dect;

import com.melvofen.android.R;

public enum DectRegion {

    US(true, R.string.dect_region_us),
    EU(true, R.string.dect_region_europe),
    /**
     * UNKNOWN and NOT_SUPPORTED both report supported as false.
     */
    UNKNOWN(false, R.string.dect_region_unknown),
    NOT_SUPPORTED(false, R.string.dect_region_not_supported);

    public final boolean supported;
    public final int labelResId;

    DectRegion(final boolean supported, final int labelResId) {
        this.supported = supported;
        this.labelResId = labelResId;
    }
}

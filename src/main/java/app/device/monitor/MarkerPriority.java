/*
 * Orders markers by priority: primary before non-primary, then lower unusedCount first, then lower
 * index. Equality and hash agree with that order.
 */
package app.device.monitor;

import device.protocol.Marker;

public final class MarkerPriority implements Comparable<MarkerPriority> {
    public final Marker marker;

    /**
     * Example: non-primary markers with equal unusedCount and indexes 1 and 4 give 1 − 4 = −3, so
     * index 1 sorts first.
     */
    @Override
    public int compareTo(MarkerPriority other) {
        // primary markers first, then by unused count, then by index
        return marker.primary && !other.marker.primary ? -1 : (!marker.primary && other.marker.primary ? 1 : (marker.unusedCount == other.marker.unusedCount ? marker.index - other.marker.index : marker.unusedCount - other.marker.unusedCount));
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof MarkerPriority)) {
            return false;
        } else {
            MarkerPriority priority = (MarkerPriority) other;
            // Equal exactly when primary, unusedCount and index all match, the same three fields
            // that hashCode mixes.
            return this.compareTo(priority) == 0;
        }
    }

    @Override
    public int hashCode() {
        return ((marker.primary ? 1 : 0) * 31 + marker.unusedCount) * 31 + marker.index;
    }

    public MarkerPriority(Marker marker) {
        this.marker = marker;
    }
}

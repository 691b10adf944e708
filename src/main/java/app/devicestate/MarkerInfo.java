/*
 * Describes one marker as reported for a base: slot index, activity, primary and charging flags,
 * mic source, color, audio and battery levels, firmware version and generation. isActive and index
 * are final, and every other field is public and mutable. equals and hashCode read all fields, so
 * changing a marker while it sits in a hash-based collection can make it unfindable there.
 * compareTo orders markers by the primary flag and index only, so compareTo returning 0 does not
 * imply equals.
 */
package app.devicestate;

import com.melvofen.android.swivlconnect.device.DeviceGeneration;
import com.melvofen.android.swivlconnect.device.MarkerColor;

import kotlin.jvm.internal.Intrinsics;

public final class MarkerInfo implements Comparable {

    public final boolean isActive;
    public boolean isPrimary;
    public boolean isCharging;

    public Integer audioLevel;
    public String fwVersionStr;
    public boolean fwOutdated;

    public final int index;
    public String ipui;
    public Integer batteryLevel;
    public boolean isExternalMic;


    public MarkerColor color;

    public DeviceGeneration generation;

    /**
     * Stores every argument as given; none is null-checked, so any reference field may be null.
     */
    public MarkerInfo(String ipui, int index, boolean isActive, boolean isPrimary,
                      boolean isExternalMic, boolean isCharging, MarkerColor color, Integer audioLevel,
                      Integer batteryLevel, boolean fwOutdated, String fwVersionStr, DeviceGeneration generation) {
        this.ipui = ipui;
        this.index = index;
        this.isActive = isActive;
        this.isPrimary = isPrimary;
        this.isExternalMic = isExternalMic;
        this.isCharging = isCharging;
        this.color = color;
        this.audioLevel = audioLevel;
        this.batteryLevel = batteryLevel;
        this.fwOutdated = fwOutdated;
        this.fwVersionStr = fwVersionStr;
        this.generation = generation;
    }

    // Primary markers sort first, the rest by index.
    @Override
    public int compareTo(Object markerInfo) {
        // The cast throws ClassCastException for any other type; a null argument passes the cast
        // and fails the check on the next line.
        MarkerInfo other = (MarkerInfo) markerInfo;
        Intrinsics.checkNotNullParameter(other, "other");
        // A primary this returns -1 without reading other.
        if (this.isPrimary) {
            return -1;
        }
        boolean otherPrimary = other.isPrimary;
        if (otherPrimary) {
            return 1;
        }
        int index = this.index;
        int otherIndex = other.index;
        // otherPrimary is already false here, so only the indices decide: index 2 against 5 gives
        // -1, equal indices give 0, and index 5 against 2 falls through to 1.
        if (index <= otherIndex && !otherPrimary) {
            return index >= otherIndex ? 0 : -1;
        }
        return 1;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MarkerInfo)) {
            return false;
        }
        MarkerInfo markerInfo = (MarkerInfo) obj;
        // Compares all twelve fields, including the mutable ones that compareTo ignores.
        return Intrinsics.areEqual(this.ipui, markerInfo.ipui) && this.index == markerInfo.index && this.isActive == markerInfo.isActive && this.isPrimary == markerInfo.isPrimary && this.isExternalMic == markerInfo.isExternalMic && this.isCharging == markerInfo.isCharging && Intrinsics.areEqual(this.color, markerInfo.color) && Intrinsics.areEqual(this.audioLevel, markerInfo.audioLevel) && Intrinsics.areEqual(this.batteryLevel, markerInfo.batteryLevel) && this.fwOutdated == markerInfo.fwOutdated && Intrinsics.areEqual(this.fwVersionStr, markerInfo.fwVersionStr) && Intrinsics.areEqual(this.generation, markerInfo.generation);
    }

    @Override
    public int hashCode() {
        String ipui = this.ipui;
        // Starts from ipui and index, then folds each later field as (hash + fieldHash) * 31, with
        // null adding 0 and booleans adding 1 or 0.
        int hash = (((ipui != null ? ipui.hashCode() : 0) * 31) + Integer.hashCode(this.index)) * 31;
        hash = (hash + (this.isActive ? 1 : 0)) * 31;
        hash = (hash + (this.isPrimary ? 1 : 0)) * 31;
        hash = (hash + (this.isExternalMic ? 1 : 0)) * 31;
        hash = (hash + (this.isCharging ? 1 : 0)) * 31;
        MarkerColor markerColor = this.color;
        hash = (hash + (markerColor != null ? markerColor.hashCode() : 0)) * 31;
        Integer audioLevel = this.audioLevel;
        hash = (hash + (audioLevel != null ? audioLevel.hashCode() : 0)) * 31;
        Integer batteryLevel = this.batteryLevel;
        hash = (hash + (batteryLevel != null ? batteryLevel.hashCode() : 0)) * 31;
        hash = (hash + (this.fwOutdated ? 1 : 0)) * 31;
        String fwVersionStr = this.fwVersionStr;
        hash = (hash + (fwVersionStr != null ? fwVersionStr.hashCode() : 0)) * 31;
        DeviceGeneration deviceGeneration = this.generation;
        return hash + (deviceGeneration != null ? deviceGeneration.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "MarkerInfo(ipui=" + this.ipui + ", index=" + this.index + ", isActive=" + this.isActive + ", isPrimary=" + this.isPrimary + ", isExternalMic=" + this.isExternalMic + ", isCharging=" + this.isCharging + ", color=" + this.color + ", audioLevel=" + this.audioLevel + ", batteryLevel=" + this.batteryLevel + ", fwOutdated=" + this.fwOutdated + ", fwVersionStr=" + this.fwVersionStr + ", generation=" + this.generation + ")";
    }
}

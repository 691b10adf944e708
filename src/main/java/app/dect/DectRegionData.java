/*
 * Immutable value holding three nullable flags, one for automatic detection and one each for the
 * US and EU regions. It has value equality, so instances with equal fields compare equal and hash
 * alike.
 */
package app.dect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

public final class DectRegionData {
    @Nullable
    public final Boolean autoDetectPref;
    @Nullable
    public final Boolean dectUsRegionPref;
    @Nullable
    public final Boolean dectEuRegionPref;

    public DectRegionData(@Nullable Boolean autoDetectPref, @Nullable Boolean dectUsRegionPref, @Nullable Boolean dectEuRegionPref) {
        this.autoDetectPref = autoDetectPref;
        this.dectUsRegionPref = dectUsRegionPref;
        this.dectEuRegionPref = dectEuRegionPref;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof DectRegionData) {
                DectRegionData that = (DectRegionData) other;
                // Objects.equals treats two nulls as equal, so null matches null but never TRUE or
                // FALSE.
                if (Objects.equals(this.autoDetectPref, that.autoDetectPref) && Objects.equals(this.dectUsRegionPref, that.dectUsRegionPref) && Objects.equals(this.dectEuRegionPref, that.dectEuRegionPref)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        // Null counts as 0, and Boolean hashes to 1231 for true and 1237 for false, so (true,
        // null, false) gives (1231*31+0)*31+1237 = 1184228.
        int result = (this.autoDetectPref != null ? this.autoDetectPref.hashCode() : 0) * 31;
        result = (result + (this.dectUsRegionPref != null ? this.dectUsRegionPref.hashCode() : 0)) * 31;
        return result + (this.dectEuRegionPref != null ? this.dectEuRegionPref.hashCode() : 0);
    }

    @NonNull
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // The labels spell the region fields dectUSregionPref and dectEUregionPref, unlike the
        // field names.
        builder.append("DectRegionData(autoDetectPref=").append(this.autoDetectPref).append(", dectUSregionPref=").append(this.dectUsRegionPref).append(", dectEUregionPref=").append(this.dectEuRegionPref).append(")");
        return builder.toString();
    }
}

/*
 * Immutable Gson-mapped value holding a bookmark's type, relative time and marker index. equals
 * and hashCode agree on all three fields: a null type matches only another null type and hashes to
 * 0, and the fields are folded with the multiplier 31.
 */
package app.api;

import com.google.gson.annotations.SerializedName;
import kotlin.jvm.internal.Intrinsics;

public final class ApiBookmark {
   @SerializedName(value = "type")
   private final String type;
   @SerializedName(value = "relative_time")
   private final double relativeTime;
   @SerializedName(value = "marker_index")
   private final int markerIndex;

   public ApiBookmark(String type, double relativeTime, int markerIndex) {
      this.type = type;
      this.relativeTime = relativeTime;
      this.markerIndex = markerIndex;
   }

   public boolean equals(Object other) {
      if (this != other) {
         if (other instanceof ApiBookmark) {
            ApiBookmark that = (ApiBookmark)other;
            // Double.compare rather than == makes two NaN times equal and 0.0 differ from -0.0,
            // matching Double.hashCode, so equal objects always hash alike.
            if (Intrinsics.areEqual(this.type, that.type) && Double.compare(this.relativeTime, that.relativeTime) == 0 && this.markerIndex == that.markerIndex) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   public int hashCode() {
      String value = this.type;
      int typeHash;
      if (value != null) {
         typeHash = value.hashCode();
      } else {
         typeHash = 0;
      }

      // Example: a null type, relativeTime 0.0 and markerIndex 2 give (0*31 + 0)*31 + 2 = 2.
      return (typeHash * 31 + Double.hashCode(this.relativeTime)) * 31 + Integer.hashCode(this.markerIndex);
   }

   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("ApiBookmark(type=");
      builder.append(this.type);
      builder.append(", relativeTime=");
      builder.append(this.relativeTime);
      builder.append(", markerIndex=");
      builder.append(this.markerIndex);
      builder.append(")");
      return builder.toString();
   }
}

/*
 * Gson-mapped holder of a single region string, read through getRegion. Equality covers only that
 * string: null equals only null and hashes to 0. No constructor is declared, so the field is set
 * by deserialization and is otherwise null.
 */
package app.api;

import com.google.gson.annotations.SerializedName;
import kotlin.jvm.internal.Intrinsics;

public final class DetectRegion {
   @SerializedName(value = "region")
   private String region;

   public final String getRegion() {
      return this.region;
   }

   public boolean equals(Object other) {
      if (this != other) {
         if (other instanceof DetectRegion) {
            if (Intrinsics.areEqual(this.region, ((DetectRegion)other).region)) {
               return true;
            }

            return false;
         } else {
            return false;
         }
      } else {
         return true;
      }
   }

   public int hashCode() {
      String value = this.region;
      int result;
      if (value != null) {
         result = value.hashCode();
      } else {
         result = 0;
      }

      return result;
   }

   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("ApiDectRegion(region=");
      builder.append(this.region);
      builder.append(")");
      return builder.toString();
   }
}

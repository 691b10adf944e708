/*
 * Gson-mapped holder of a single status string with value equality: two instances are equal when
 * their strings are equal or both null, and the hash is the string's hash or 0 for null. No
 * constructor or getter is declared, so the value comes from deserialization and is seen only
 * through equals, hashCode and toString.
 */
package app.api;

import com.google.gson.annotations.SerializedName;
import kotlin.jvm.internal.Intrinsics;

public final class ApiStatus {
   @SerializedName(value = "status")
   private String status;

   public boolean equals(Object other) {
      if (this != other) {
         if (other instanceof ApiStatus) {
            if (Intrinsics.areEqual(this.status, ((ApiStatus)other).status)) {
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
      String value = this.status;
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
      builder.append("Status(status=");
      builder.append(this.status);
      builder.append(")");
      return builder.toString();
   }
}

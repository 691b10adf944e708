/*
 * Gson-mapped wrapper around a list of role name strings, returned by getRoles. equals uses
 * null-safe List equality, so two instances match when their lists hold equal strings in the same
 * order or both lists are null. hashCode is the list's own hash, or 0 for null.
 */
package app.api;

import com.google.gson.annotations.SerializedName;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class UserRoles {
   @SerializedName(value = "roles")
   private List<String> roles;

   public final List<String> getRoles() {
      return this.roles;
   }

   public boolean equals(Object other) {
      if (this != other) {
         if (other instanceof UserRoles) {
            if (Intrinsics.areEqual(this.roles, ((UserRoles)other).roles)) {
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
      List<String> value = this.roles;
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
      builder.append("ApiGetRoles(roles=");
      builder.append(this.roles);
      builder.append(")");
      return builder.toString();
   }
}

/*
 * Pairs an integer event code with an optional Bundle of extra data, with value equality, hashing
 * and a readable string form. Equality uses Bundle.equals, which is identity, so two infos equal
 * only when they share the same Bundle object or both have none.
 */
package app.capture3;

import android.os.Bundle;

import kotlin.jvm.internal.Intrinsics;

public final class McEventInfo {
   public final int code;
   public final Bundle data;

   @Override
   public boolean equals(Object other) {
      if(this != other) {
         if(other instanceof McEventInfo) {
            McEventInfo info = (McEventInfo)other;
            if(this.code == info.code && Intrinsics.areEqual((Object)this.data, (Object)info.data)) {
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
      // Code 3 with null data hashes to 3 * 31 + 0 = 93.
      int result = Integer.hashCode(this.code) * 31;
      Bundle data = this.data;
      int dataHash;
      if(data != null) {
         dataHash = data.hashCode();
      } else {
         dataHash = 0;
      }

      return result + dataHash;
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      // The printed label is MCEventInfo, not the class name.
      builder.append("MCEventInfo(code=");
      builder.append(this.code);
      builder.append(", data=");
      builder.append(this.data);
      builder.append(")");
      return builder.toString();
   }

   public McEventInfo(int code, Bundle data) {
      this.code = code;
      this.data = data;
   }
}

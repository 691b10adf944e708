/*
 * Gson-mapped description of one share option: a tooltip, a dispatch action string and a disabled
 * flag. No constructor is declared, so deserialization fills the fields and getters expose them.
 * equals and hashCode compare all three fields, and two null strings count as equal and hash to 0.
 */
package app.api;

import com.google.gson.annotations.SerializedName;
import kotlin.jvm.internal.Intrinsics;

public final class ShareMethods {
   @SerializedName(value = "tooltip")
   private String tooltip;
   @SerializedName(value = "dispatchAction")
   private String dispatchAction;
   @SerializedName(value = "disabled")
   private boolean disabled;

   public final boolean isDisabled() {
      return disabled;
   }

   public final String getDispatchAction() {
      return dispatchAction;
   }

   public final String getTooltip() {
      return tooltip;
   }

   public boolean equals(Object other) {
      if (this != other) {
         if (other instanceof ShareMethods) {
            ShareMethods that = (ShareMethods)other;
            // The strings use null-safe equality, and the flag must match exactly.
            if (Intrinsics.areEqual(this.tooltip, that.tooltip) && Intrinsics.areEqual(this.dispatchAction, that.dispatchAction) && this.disabled == that.disabled) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   public int hashCode() {
      String value = this.tooltip;
      int dispatchActionHash = 0;
      int tooltipHash;
      if (value != null) {
         tooltipHash = value.hashCode();
      } else {
         tooltipHash = 0;
      }

      // Fold with the multiplier 31: the tooltip hash times 31, plus the action hash, times 31,
      // plus 1 or 0 for disabled. Example: both strings null and disabled true give (0*31 + 0)*31
      // + 1 = 1.
      int result = tooltipHash * 31;
      value = this.dispatchAction;
      if (value != null) {
         dispatchActionHash = value.hashCode();
      }

      result = (result + dispatchActionHash) * 31;
      int disabledValue = this.disabled ? 1 : 0;
      int disabledHash = disabledValue;
      // Only sets a true flag to 1; false stays 0.
      if (disabledValue != 0) {
         disabledHash = 1;
      }

      return result + disabledHash;
   }

   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("ShareMethods(tooltip=");
      builder.append(this.tooltip);
      builder.append(", dispatchAction=");
      builder.append(this.dispatchAction);
      builder.append(", disabled=");
      builder.append(this.disabled);
      builder.append(")");
      return builder.toString();
   }
}

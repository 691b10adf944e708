/*
 * Gson-mapped contact entry with a numeric id, first and last name, email address and a favorite
 * flag. No constructor or setters are declared, so the fields are set by deserialization and read
 * through getters. equals and hashCode both cover all five fields, so two entries with the same id
 * but different names are distinct.
 */
package app.api;

import com.google.gson.annotations.SerializedName;
import kotlin.jvm.internal.Intrinsics;

public final class UserEmail {
   @SerializedName(value = "id")
   private int id;
   @SerializedName(value = "firstName")
   private String firstName;
   @SerializedName(value = "lastName")
   private String lastName;
   @SerializedName(value = "email")
   private String email;
   @SerializedName(value = "isFavorite")
   private boolean isFavorite;

   public final String getEmail() {
      return this.email;
   }

   public final String getFirstName() {
      return this.firstName;
   }

   public final int getId() {
      return this.id;
   }

   public final String getLastName() {
      return this.lastName;
   }

   public final boolean isFavorite() {
      return this.isFavorite;
   }

   public boolean equals(Object other) {
      if (this != other) {
         if (other instanceof UserEmail) {
            UserEmail that = (UserEmail)other;
            // Fields are compared in the order id, first name, last name, email, favorite; strings
            // use null-safe equality, so two nulls match.
            if (this.id == that.id && Intrinsics.areEqual(this.firstName, that.firstName) && Intrinsics.areEqual(this.lastName, that.lastName) && Intrinsics.areEqual(this.email, that.email) && this.isFavorite == that.isFavorite) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   public int hashCode() {
      int result = Integer.hashCode(this.id);
      String value = this.firstName;
      int emailHash = 0;
      int fieldHash;
      if (value != null) {
         fieldHash = value.hashCode();
      } else {
         fieldHash = 0;
      }

      // The fold uses the multiplier 31 and starts from Integer.hashCode(id), which is the id
      // itself. Example: id 7 with a null first name gives (7*31 + 0)*31 = 6727 before the last
      // name's hash is added.
      result = (result * 31 + fieldHash) * 31;
      value = this.lastName;
      if (value != null) {
         fieldHash = value.hashCode();
      } else {
         fieldHash = 0;
      }

      result = (result + fieldHash) * 31;
      value = this.email;
      if (value != null) {
         emailHash = value.hashCode();
      }

      result += emailHash;
      int favoriteValue = this.isFavorite ? 1 : 0;
      int favoriteHash = favoriteValue;
      // A true flag contributes 1 and false contributes 0, added after the last multiply by 31.
      if (favoriteValue != 0) {
         favoriteHash = 1;
      }

      return result * 31 + favoriteHash;
   }

   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("UserEmail(id=");
      builder.append(this.id);
      builder.append(", firstName=");
      builder.append(this.firstName);
      builder.append(", lastName=");
      builder.append(this.lastName);
      builder.append(", email=");
      builder.append(this.email);
      builder.append(", isFavorite=");
      builder.append(this.isFavorite);
      builder.append(")");
      return builder.toString();
   }
}

/*
 * Immutable state reported for one student device: protocol version and supported version, role,
 * student index, interrupted and pause flags, platform and an optional battery level. Gson maps it
 * from JSON, and Android components pass it as a Parcelable. For that, writeToParcel and the
 * nested creator must write and read the fields in the same order. equals and hashCode cover all
 * eight fields.
 */
package app.api;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;
import kotlin.jvm.internal.Intrinsics;

public final class McStudentState implements Parcelable {
   @SerializedName(value = "version")
   private final int version;
   @SerializedName(value = "supported_version")
   private final int supportedVersion;
   @SerializedName(value = "role")
   private final String role;
   @SerializedName(value = "student_index")
   private final int studentIndex;
   @SerializedName(value = "interrupted")
   private final boolean interrupted;
   @SerializedName(value = "pause_available")
   private final boolean pauseAvailable;
   @SerializedName(value = "platform")
   private final String platform;
   /**
    * Boxed so that a missing battery level stays null; in a parcel, a leading int flag marks
    * whether a value follows.
    */
   @SerializedName(value = "battery_level")
   private final Double batteryLevel;

   /**
    * Android finds this static field by name when it rebuilds an instance from a Parcel.
    */
   public static final Parcelable.Creator<McStudentState> CREATOR = new McStudentStateCreator();

   public McStudentState(int version, int supportedVersion, String role, int studentIndex, boolean interrupted, boolean pauseAvailable, String platform, Double batteryLevel) {
      // role must not be null, while platform and batteryLevel may be null.
      Intrinsics.checkParameterIsNotNull(role, "role");
      this.version = version;
      this.supportedVersion = supportedVersion;
      this.role = role;
      this.studentIndex = studentIndex;
      this.interrupted = interrupted;
      this.pauseAvailable = pauseAvailable;
      this.platform = platform;
      this.batteryLevel = batteryLevel;
   }

   public final Double getBatteryLevel() {
      return this.batteryLevel;
   }

   public final boolean isInterrupted() {
      return this.interrupted;
   }

   public final boolean isPauseAvailable() {
      return this.pauseAvailable;
   }

   public final String getPlatform() {
      return this.platform;
   }

   public int describeContents() {
      // Returns 0 because the parcel holds no file descriptors.
      return 0;
   }

   public boolean equals(Object other) {
      if (this != other) {
         if (other instanceof McStudentState) {
            McStudentState that = (McStudentState)other;
            // Fields are compared in declaration order and the check stops at the first mismatch;
            // role, platform and batteryLevel use null-safe equality, so two nulls match.
            if (this.version == that.version && this.supportedVersion == that.supportedVersion && Intrinsics.areEqual(this.role, that.role) && this.studentIndex == that.studentIndex && this.interrupted == that.interrupted && this.pauseAvailable == that.pauseAvailable && Intrinsics.areEqual(this.platform, that.platform) && Intrinsics.areEqual(this.batteryLevel, that.batteryLevel)) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   public String getRole() {
      return this.role;
   }

   public final int getStudentIndex() {
      return this.studentIndex;
   }

   public int getSupportedVersion() {
      return this.supportedVersion;
   }

   public int hashCode() {
      int versionHash = Integer.hashCode(this.version);
      int supportedVersionHash = Integer.hashCode(this.supportedVersion);
      String value = this.role;
      int batteryLevelHash = 0;
      int fieldHash;
      if (value != null) {
         fieldHash = value.hashCode();
      } else {
         fieldHash = 0;
      }

      // Standard fold with the multiplier 31. Example: version 1 and supportedVersion 2 start it
      // as 1*31 + 2 = 33, then role's hash, the index, the flags, platform and battery follow,
      // with null contributing 0.
      int result = (((versionHash * 31 + supportedVersionHash) * 31 + fieldHash) * 31 + Integer.hashCode(this.studentIndex)) * 31;
      int flagValue = this.interrupted ? 1 : 0;
      int flagHash = flagValue;
      // The branch only maps a nonzero flag to 1, so true always hashes as 1 and false as 0.
      if (flagValue != 0) {
         flagHash = 1;
      }

      result = (result + flagHash) * 31;
      flagValue = this.pauseAvailable ? 1 : 0;
      flagHash = flagValue;
      if (flagValue != 0) {
         flagHash = 1;
      }

      result = (result + flagHash) * 31;
      value = this.platform;
      if (value != null) {
         fieldHash = value.hashCode();
      } else {
         fieldHash = 0;
      }

      result = (result + fieldHash) * 31;
      Double battery = this.batteryLevel;
      if (battery != null) {
         batteryLevelHash = battery.hashCode();
      }

      return result + batteryLevelHash;
   }

   public int getVersion() {
      return this.version;
   }

   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("ApiMCStudentState(version=");
      builder.append(this.version);
      builder.append(", supportedVersion=");
      builder.append(this.supportedVersion);
      builder.append(", role=");
      builder.append(this.role);
      builder.append(", studentIndex=");
      builder.append(this.studentIndex);
      builder.append(", interrupted=");
      builder.append(this.interrupted);
      builder.append(", pauseAvailable=");
      builder.append(this.pauseAvailable);
      builder.append(", platform=");
      builder.append(this.platform);
      builder.append(", batteryLevel=");
      builder.append(this.batteryLevel);
      builder.append(")");
      return builder.toString();
   }

   public void writeToParcel(Parcel parcel, int flags) {
      Intrinsics.checkParameterIsNotNull(parcel, "parcel");
      parcel.writeInt(this.version);
      parcel.writeInt(this.supportedVersion);
      parcel.writeString(this.role);
      parcel.writeInt(this.studentIndex);
      byte flag;
      if (this.interrupted) {
         flag = 1;
      } else {
         flag = 0;
      }

      // Each boolean is written as a whole int, 1 or 0; the creator turns any nonzero int back
      // into true.
      parcel.writeInt(flag);
      if (this.pauseAvailable) {
         flag = 1;
      } else {
         flag = 0;
      }

      parcel.writeInt(flag);
      parcel.writeString(this.platform);
      Double battery = this.batteryLevel;
      // Writes 1 and then the value when a level is present, or only 0 when it is absent. The
      // creator reads the flag first and reads a double only when the flag is nonzero, so both
      // sides must stay in step or later reads shift.
      if (battery != null) {
         parcel.writeInt(1);
         parcel.writeDouble(battery.doubleValue());
      } else {
         parcel.writeInt(0);
      }

   }

   public static final class McStudentStateCreator implements Parcelable.Creator {
      @Override
      public Object createFromParcel(Parcel in) {
         Intrinsics.checkParameterIsNotNull(in, "in");
         // Reads in exactly the write order: version, supported version, role, index, the two flag
         // ints, platform, then the battery flag and value. A parcel whose role reads back as null
         // fails the constructor's null check.
         return new McStudentState(in.readInt(), in.readInt(), in.readString(), in.readInt(), in.readInt() != 0, in.readInt() != 0, in.readString(), in.readInt() != 0 ? Double.valueOf(in.readDouble()) : null);
      }

      @Override
      public Object[] newArray(int size) {
         // Lets the platform allocate a typed array of the requested size when it unparcels arrays
         // of this type.
         return new McStudentState[size];
      }
   }
}

/*
 * Holds one student's session state and carries it across a Parcel: protocol version, supported
 * version and role, then index, interrupt and pause flags, platform, optional battery level and
 * presence state. writeToParcel and StudentStateCreator must use the same field order, and each
 * boolean goes over as an int. The optional battery level is sent as a presence flag followed by
 * the double. Role and presence state are required non-null by the constructor; platform may be
 * null. Only interrupted and presenceState can change after construction. Equality and hashing
 * cover every field.
 */
package app.capture3;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

public final class StudentState implements Parcelable {
   public final int version;
   public final int supportedVersion;
   public final String role;
   public final int studentIndex;
   public boolean interrupted;
   public final boolean pauseAvailable;
   public final String platform;
   public final Double batteryLevel;
   public String presenceState;

   public static final Creator<StudentState> CREATOR = new StudentStateCreator();

   @Override
   public boolean equals(Object other) {
      if(this != other) {
         if(other instanceof StudentState) {
            StudentState state = (StudentState)other;
            // A version mismatch returns false right away; otherwise the labelled block returns
            // false on the first differing field and true when all match.
            if(this.version == state.version) {
               fieldsMatch: {
                  if(this.supportedVersion == state.supportedVersion
                          && Intrinsics.areEqual((Object)this.role, (Object)state.role) && this.studentIndex == state.studentIndex
                          && this.interrupted == state.interrupted && this.pauseAvailable == state.pauseAvailable
                          && Intrinsics.areEqual((Object)this.platform, (Object)state.platform) && Intrinsics.areEqual((Object)this.batteryLevel, (Object)state.batteryLevel)
                          && Intrinsics.areEqual((Object)this.presenceState, (Object)state.presenceState)) {
                     break fieldsMatch;
                  }

                  return false;
               }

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
      // Each field is added then multiplied by 31, except the last, so field order changes the
      // result; booleans count as 1 or 0 and null references as 0.
      int result = Integer.hashCode(this.version) * 31;
      result = (Integer.hashCode(this.supportedVersion) + result) * 31;
      String role = this.role;
      result = (result + (role != null ? role.hashCode() : 0)) * 31;
      result = (Integer.hashCode(this.studentIndex) + result) * 31;
      result = (result + (this.interrupted ? 1 : 0)) * 31;
      result = (result + (this.pauseAvailable ? 1 : 0)) * 31;
      String platform = this.platform;
      result = (result + (platform != null ? platform.hashCode() : 0)) * 31;
      Double batteryLevel = this.batteryLevel;
      result = (result + (batteryLevel != null ? batteryLevel.hashCode() : 0)) * 31;
      String presenceState = this.presenceState;
      return result + (presenceState != null ? presenceState.hashCode() : 0);
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      // The printed label is DomainMCStudentState, not the class name.
      builder.append("DomainMCStudentState(version=");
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
      builder.append(", presenceState=");
      builder.append(this.presenceState);
      builder.append(")");
      return builder.toString();
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel parcel, int flags) {
      Intrinsics.checkNotNullParameter(parcel, "parcel");
      parcel.writeInt(this.version);
      parcel.writeInt(this.supportedVersion);
      parcel.writeString(this.role);
      parcel.writeInt(this.studentIndex);
      // Booleans become 1 or 0, and the reader treats any non-zero int as true.
      parcel.writeInt((int)(this.interrupted ? 1 : 0));
      parcel.writeInt((int)(this.pauseAvailable ? 1 : 0));
      parcel.writeString(this.platform);
      Double batteryLevel = this.batteryLevel;
      // Flag 1 precedes the double; flag 0 alone marks a null battery level, so the reader knows
      // whether eight more bytes follow.
      if(batteryLevel != null) {
         parcel.writeInt(1);
         parcel.writeDouble(batteryLevel.doubleValue());
      } else {
         parcel.writeInt(0);
      }

      // The presence state is written last, so the reader must read it after the optional battery
      // level.
      parcel.writeString(this.presenceState);
   }

   public StudentState(int version, int supportedVersion, String role, int studentIndex, boolean interrupted, boolean pauseAvailable, String platform, Double batteryLevel, String presenceState) {
      Intrinsics.checkNotNullParameter(role, "role");
      Intrinsics.checkNotNullParameter(presenceState, "presenceState");
      this.version = version;
      this.supportedVersion = supportedVersion;
      this.role = role;
      this.studentIndex = studentIndex;
      this.interrupted = interrupted;
      this.pauseAvailable = pauseAvailable;
      this.platform = platform;
      this.batteryLevel = batteryLevel;
      this.presenceState = presenceState;
   }

   public static final class StudentStateCreator implements Creator {
      @Override
      public Object createFromParcel(Parcel in) {
         Intrinsics.checkNotNullParameter((Object)in, "in");
         // Arguments are evaluated left to right, so each read matches the write order; the
         // battery read takes the double only when its flag is non-zero, otherwise null.
         StudentState state = new StudentState(in.readInt(), in.readInt(), in.readString(), in.readInt(), in.readInt() != 0, in.readInt() != 0, in.readString(), in.readInt() != 0 ? in.readDouble() : null, in.readString());
         return state;
      }

      @Override
      public Object[] newArray(int size) {
         return new StudentState[size];
      }
   }
}

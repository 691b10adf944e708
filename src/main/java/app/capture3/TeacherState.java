/*
 * Holds a teacher's session state and carries it across a Parcel: versions, role, name, mode,
 * current slide, recording flag, banned student indexes, time of the last recording change and
 * auto-upload setting. A bit-mask constructor fills chosen arguments with defaults, some read from
 * the signed-in session. The no-argument constructor uses it with every bit set. writeToParcel and
 * TeacherStateCreator must keep the same field order, with presence flags before the optional list
 * and the optional time. Equality and hashing cover every field.
 */
package app.capture3;

import android.os.Parcel;
import android.os.Parcelable;

import app.login.AccountHelper;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class TeacherState implements Parcelable {
   public final int version;
   public final int supportedVersion;
   public final String role;
   public final String name;
   public final String mode;
   /**
    * slideId, recordState and recordStateChangeTime are mutable, unlike the other fields, so the
    * state can follow recording and slide changes in place.
    */
   public String slideId;
   public boolean recordState;
   /**
    * Holds student indexes; it may be null, and null is kept distinct from an empty list through
    * parcelling.
    */
   public final List<Integer> bannedStudents;
   public Double recordStateChangeTime;
   public final boolean autoUploading;

   public static final Creator<TeacherState> CREATOR = new TeacherStateCreator();

   @Override
   public boolean equals(Object other) {
      if(this != other) {
         if(other instanceof TeacherState) {
            TeacherState state = (TeacherState)other;
            // A version mismatch returns false at once; otherwise the labelled block returns false
            // on the first differing field and true when all match.
            if(this.version == state.version) {
               fieldsMatch: {
                  if(this.supportedVersion == state.supportedVersion
                          && Intrinsics.areEqual((Object)this.role, (Object)state.role) && Intrinsics.areEqual((Object)this.name, (Object)state.name) && Intrinsics.areEqual((Object)this.mode, (Object)state.mode)
                          && Intrinsics.areEqual((Object)this.slideId, (Object)state.slideId) && this.recordState == state.recordState && Intrinsics.areEqual((Object)this.bannedStudents, (Object)state.bannedStudents)
                          && Intrinsics.areEqual((Object)this.recordStateChangeTime, (Object)state.recordStateChangeTime) && this.autoUploading == state.autoUploading) {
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
      // Fields are folded in declaration order with a factor of 31; booleans count as 1 or 0 and
      // null references as 0.
      int result = Integer.hashCode(this.version) * 31;
      result = (Integer.hashCode(this.supportedVersion) + result) * 31;
      String role = this.role;
      result = (result + (role != null ? role.hashCode() : 0)) * 31;
      String name = this.name;
      result = (result + (name != null ? name.hashCode() : 0)) * 31;
      String mode = this.mode;
      result = (result + (mode != null ? mode.hashCode() : 0)) * 31;
      String slideId = this.slideId;
      result = (result + (slideId != null ? slideId.hashCode() : 0)) * 31;
      result = (result + (this.recordState ? 1 : 0)) * 31;
      List<Integer> bannedStudents = this.bannedStudents;
      result = (result + (bannedStudents != null ? bannedStudents.hashCode() : 0)) * 31;
      Double recordStateChangeTime = this.recordStateChangeTime;
      result = (result + (recordStateChangeTime != null ? recordStateChangeTime.hashCode() : 0)) * 31;
      return result + (this.autoUploading ? 1 : 0);
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      // The printed label is DomainMCTeacherState, not the class name.
      builder.append("DomainMCTeacherState(version=");
      builder.append(this.version);
      builder.append(", supportedVersion=");
      builder.append(this.supportedVersion);
      builder.append(", role=");
      builder.append(this.role);
      builder.append(", name=");
      builder.append(this.name);
      builder.append(", mode=");
      builder.append(this.mode);
      builder.append(", slideId=");
      builder.append(this.slideId);
      builder.append(", recordState=");
      builder.append(this.recordState);
      builder.append(", bannedStudents=");
      builder.append(this.bannedStudents);
      builder.append(", recordStateChangeTime=");
      builder.append(this.recordStateChangeTime);
      builder.append(", autoUploading=");
      builder.append(this.autoUploading);
      builder.append(")");
      return builder.toString();
   }

   // Each set bit of mask replaces the matching argument with its default value.
   public TeacherState(int version, int supportedVersion, String role, String name, String mode, String slideId, boolean recordState, List bannedStudents, Double recordStateChangeTime, boolean autoUploading, int mask) {
      // Mask 96 (bits 32 and 64) resets only slideId to null and recordState to false and keeps
      // the other arguments. The default name joins the session's first and last names with one
      // space, so both name and autoUploading defaults read the current session when their bit is
      // set.
      this((mask & 1) != 0 ? 6 : version,
              (mask & 2) != 0 ? 5 : supportedVersion,
              (mask & 4) != 0 ? "teacher" : role,
              (mask & 8) != 0 ? AccountHelper.INSTANCE.getSession().getFirstName() + " " + AccountHelper.INSTANCE.getSession().getLastName() : name,
              (mask & 16) != 0 ? "dual_camera" : mode,
              (mask & 32) != 0 ? null : slideId,
              (mask & 64) != 0 ? false : recordState,
              (mask & 128) != 0 ? null : bannedStudents,
              (mask & 256) != 0 ? null : recordStateChangeTime,
              (mask & 512) != 0 ? AccountHelper.INSTANCE.getSession().isAutoUploadEnabled() : autoUploading);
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
      parcel.writeString(this.name);
      parcel.writeString(this.mode);
      parcel.writeString(this.slideId);
      parcel.writeInt((int)(this.recordState ? 1 : 0));
      Collection<Integer> bannedStudents = this.bannedStudents;
      // Flag 1, then the size, then one int per index; an empty list writes flag 1 and size 0,
      // while null writes only flag 0.
      if(bannedStudents != null) {
         parcel.writeInt(1);
         parcel.writeInt(bannedStudents.size());

         for(Integer student : bannedStudents) {
            // Each entry is unboxed, so the list must not hold null.
            parcel.writeInt(student.intValue());
         }
      } else {
         parcel.writeInt(0);
      }

      Double recordStateChangeTime = this.recordStateChangeTime;
      // Flag 1 precedes the double; flag 0 alone marks a null time.
      if(recordStateChangeTime != null) {
         parcel.writeInt(1);
         parcel.writeDouble(recordStateChangeTime.doubleValue());
      } else {
         parcel.writeInt(0);
      }

      // The auto-upload flag is written last, after both optional blocks.
      parcel.writeInt((int)(this.autoUploading ? 1 : 0));
   }

   public TeacherState() {
      // 1023 sets all ten bits, so every argument is replaced: version 6, supported version 5,
      // role teacher, the session's full name, mode dual_camera, no slide, not recording, no
      // banned list, no change time and the session's auto-upload setting.
      this(0, 0, (String)null, (String)null, (String)null, (String)null, false, (List)null, (Double)null, false, 1023);
   }

   public TeacherState(int version, int supportedVersion, String role, String name, String mode, String slideId, boolean recordState, List<Integer> bannedStudents, Double recordStateChangeTime, boolean autoUploading) {
      // Role and name must be non-null; mode, slideId, the list and the time may be null.
      Intrinsics.checkNotNullParameter(role, "role");
      Intrinsics.checkNotNullParameter(name, "name");
      this.version = version;
      this.supportedVersion = supportedVersion;
      this.role = role;
      this.name = name;
      this.mode = mode;
      this.slideId = slideId;
      this.recordState = recordState;
      this.bannedStudents = bannedStudents;
      this.recordStateChangeTime = recordStateChangeTime;
      this.autoUploading = autoUploading;
   }

   public static final class TeacherStateCreator implements Creator {
      @Override
      public Object createFromParcel(Parcel in) {
         Intrinsics.checkNotNullParameter((Object)in, "in");
         int version = in.readInt();
         int supportedVersion = in.readInt();
         String role = in.readString();
         String name = in.readString();
         String mode = in.readString();
         String slideId = in.readString();
         boolean recordState;
         if(in.readInt() != 0) {
            recordState = true;
         } else {
            recordState = false;
         }

         Object bannedStudents;
         int value;
         if(in.readInt() != 0) {
            value = in.readInt();
            // value first holds the list size and counts down to zero while filling; it is then
            // reused for the auto-upload flag below.
            bannedStudents = (List)(new ArrayList(value));

            while(value != 0) {
               ((List)bannedStudents).add(in.readInt());
               --value;
            }
         } else {
            bannedStudents = null;
         }

         Double recordStateChangeTime;
         if(in.readInt() != 0) {
            // The double is read only when the flag is non-zero, matching the optional block in
            // writeToParcel.
            recordStateChangeTime = in.readDouble();
         } else {
            recordStateChangeTime = null;
         }

         if(in.readInt() != 0) {
            value = 1;
         } else {
            value = 0;
         }

         // The reads above follow the write order exactly, so each value lands in its own
         // argument.
         TeacherState state = new TeacherState(version, supportedVersion, role, name, mode, slideId, recordState, (List)bannedStudents, recordStateChangeTime, value != 0);
         return state;
      }

      @Override
      public Object[] newArray(int size) {
         return new TeacherState[size];
      }
   }
}

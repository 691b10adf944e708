/*
 * Holds a pin code and a list of recorded events, and carries them across a Parcel. writeToParcel
 * and McInfoCreator must agree on the layout: the pin string, then a presence flag for the list,
 * then its size and each event in order. Both fields are mutable and may be null. The two nulls
 * stay distinct from an empty list through equality, hashing and parcelling.
 */
package app.capture3;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class McInfo implements Parcelable {
   public String pinCode;
   public List<RecordEvent> recordEvents;

   public static final Creator<McInfo> CREATOR = new McInfoCreator();

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public boolean equals(Object other) {
      if(this != other) {
         if(other instanceof McInfo) {
            McInfo info = (McInfo)other;
            if(Intrinsics.areEqual((Object)this.pinCode, (Object)info.pinCode) && Intrinsics.areEqual((Object)this.recordEvents, (Object)info.recordEvents)) {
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
      String pinCode = this.pinCode;
      int eventsHash = 0;
      int result;
      if(pinCode != null) {
         result = pinCode.hashCode();
      } else {
         result = 0;
      }

      List<RecordEvent> recordEvents = this.recordEvents;
      if(recordEvents != null) {
         eventsHash = recordEvents.hashCode();
      }

      // A null pin and null list give 0, while a null pin with an empty list gives 0 * 31 + 1 = 1,
      // since an empty list hashes to 1.
      return result * 31 + eventsHash;
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      // The pin code is printed as is, under the label privatePinCode rather than the field name.
      builder.append("MCInfo(privatePinCode=");
      builder.append(this.pinCode);
      builder.append(", recordEvents=");
      builder.append(this.recordEvents);
      builder.append(")");
      return builder.toString();
   }

   @Override
   public void writeToParcel(Parcel parcel, int flags) {
      Intrinsics.checkNotNullParameter(parcel, "parcel");
      parcel.writeString(this.pinCode);
      Collection<RecordEvent> recordEvents = this.recordEvents;
      if(recordEvents != null) {
         // Flag 1 means a list follows, so an empty list reads back as empty rather than null;
         // flag 0 means null.
         parcel.writeInt(1);
         parcel.writeInt(recordEvents.size());

         for(RecordEvent event : recordEvents) {
            // Each event writes only its own fields, so the reader must know the count written
            // just above to find the list's end.
            event.writeToParcel(parcel, 0);
         }
      } else {
         parcel.writeInt(0);
      }

   }

   public McInfo() {
      // Both fields start null and are meant to be set later through the public fields.
      this((String)null, (List<RecordEvent>)null);
   }

   public McInfo(String pinCode, List<RecordEvent> recordEvents) {
      this.pinCode = pinCode;
      this.recordEvents = recordEvents;
   }

   public static final class McInfoCreator implements Creator {
      @Override
      public Object createFromParcel(Parcel in) {
         Intrinsics.checkNotNullParameter((Object)in, "in");
         String pinCode = in.readString();
         Object recordEvents;
         if(in.readInt() != 0) {
            int count = in.readInt();
            // The capacity is the written count, so the list never grows while it is filled.
            recordEvents = (List)(new ArrayList(count));

            // Reads exactly count events; for a flag of 1 and a count of 2, two type-time pairs
            // are consumed before the method returns.
            while(count != 0) {
               ((List)recordEvents).add(RecordEvent.CREATOR.createFromParcel(in));
               --count;
            }
         } else {
            recordEvents = null;
         }

         McInfo info = new McInfo(pinCode, (List)recordEvents);
         return info;
      }

      @Override
      public Object[] newArray(int size) {
         return new McInfo[size];
      }
   }
}

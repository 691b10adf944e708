/*
 * Holds one recorded event as a non-null type string plus a double time. Gson maps it to and from
 * JSON keys type and time. The Parcel layout is the type string followed by the time, and
 * RecordEventCreator reads them back in that order. Equality and hashing cover both fields.
 */
package app.capture3;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

public final class RecordEvent implements Parcelable {
   @com.google.gson.annotations.SerializedName("type")
   private final String type;
   @com.google.gson.annotations.SerializedName("time")
   private final double time;

   public static final Creator<RecordEvent> CREATOR = new RecordEventCreator();

   public final String getType() {
      return this.type;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public boolean equals(Object other) {
      if(this != other) {
         if(other instanceof RecordEvent) {
            RecordEvent event = (RecordEvent)other;
            // Double.compare makes NaN equal to NaN and 0.0 differ from -0.0, matching
            // Double.hashCode.
            if(Intrinsics.areEqual((Object)this.type, (Object)event.type) && Double.compare(this.time, event.time) == 0) {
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
      String type = this.type;
      int result;
      if(type != null) {
         result = type.hashCode();
      } else {
         result = 0;
      }

      return result * 31 + Double.hashCode(this.time);
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("RecordEvent(type=");
      builder.append(this.type);
      builder.append(", time=");
      builder.append(this.time);
      builder.append(")");
      return builder.toString();
   }

   @Override
   public void writeToParcel(Parcel parcel, int flags) {
      Intrinsics.checkNotNullParameter(parcel, "parcel");
      parcel.writeString(this.type);
      parcel.writeDouble(this.time);
   }

   public RecordEvent(String type, double time) {
      // A null type throws at once, so a parcel or caller passing null for the type fails here.
      Intrinsics.checkNotNullParameter(type, "type");
      this.type = type;
      this.time = time;
   }

   public static final class RecordEventCreator implements Creator {
      @Override
      public Object createFromParcel(Parcel in) {
         Intrinsics.checkNotNullParameter((Object)in, "in");
         // Java evaluates arguments left to right, so the string is read before the double,
         // matching the write order.
         RecordEvent event = new RecordEvent(in.readString(), in.readDouble());
         return event;
      }

      @Override
      public Object[] newArray(int size) {
         return new RecordEvent[size];
      }
   }
}

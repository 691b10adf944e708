/*
 * Immutable connection settings for a multi-camera session: a PubNub channel name, an auth key and
 * its expiry, publish and subscribe keys, a pin code and an availability string. Gson maps it from
 * JSON, and Android components pass it as a Parcelable. For that, writeToParcel and the nested
 * creator share one fixed field order. equals and hashCode cover all seven fields.
 */
package app.api;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;
import kotlin.jvm.internal.Intrinsics;

public final class MultiCamChannelConfig implements Parcelable {
   @SerializedName(value = "pubnub_auth_expires_at")
   private final long pubNubAuthExpiresAt;
   @SerializedName(value = "multicam_available")
   private final String multiCameraAvailable;
   @SerializedName(value = "pin_code")
   private final String pinCode;
   @SerializedName(value = "pubnub_channel")
   private final String pubNubChannelName;
   @SerializedName(value = "pubnub_auth_key")
   private final String pubNubAuthKey;
   @SerializedName(value = "publish_key")
   private final String publishKey;
   @SerializedName(value = "subscribe_key")
   private final String subscribeKey;

   /**
    * Android finds this static field by name when it unparcels instances.
    */
   public static final Parcelable.Creator<MultiCamChannelConfig> CREATOR = new MultiCamChannelConfigCreator();


   public MultiCamChannelConfig(long pubNubAuthExpiresAt, String multiCameraAvailable, String pinCode, String pubNubChannelName, String pubNubAuthKey, String publishKey, String subscribeKey) {
      // Each of the six string arguments must be non-null; the first null one makes its intrinsic
      // check throw, naming that parameter, before any field is assigned.
      Intrinsics.checkParameterIsNotNull(multiCameraAvailable, "multiCameraAvailable");
      Intrinsics.checkParameterIsNotNull(pinCode, "pinCode");
      Intrinsics.checkParameterIsNotNull(pubNubChannelName, "pubNubChannelName");
      Intrinsics.checkParameterIsNotNull(pubNubAuthKey, "pubNubAuthKey");
      Intrinsics.checkParameterIsNotNull(publishKey, "publishKey");
      Intrinsics.checkParameterIsNotNull(subscribeKey, "subscribeKey");
      this.pubNubAuthExpiresAt = pubNubAuthExpiresAt;
      this.multiCameraAvailable = multiCameraAvailable;
      this.pinCode = pinCode;
      this.pubNubChannelName = pubNubChannelName;
      this.pubNubAuthKey = pubNubAuthKey;
      this.publishKey = publishKey;
      this.subscribeKey = subscribeKey;
   }

   public final String getMultiCameraAvailable() {
      return this.multiCameraAvailable;
   }

   public final String getPinCode() {
      return this.pinCode;
   }

   public final long getPubNubAuthExpiresAt() {
      return this.pubNubAuthExpiresAt;
   }

   public final String getPubNubAuthKey() {
      return this.pubNubAuthKey;
   }

   public final String getPubNubChannelName() {
      return this.pubNubChannelName;
   }

   public final String getPublishKey() {
      return this.publishKey;
   }

   public final String getSubscribeKey() {
      return this.subscribeKey;
   }

   public int describeContents() {
      // Returns 0 because the parcel holds no file descriptors.
      return 0;
   }

   public boolean equals(Object other) {
      if (this != other) {
         if (other instanceof MultiCamChannelConfig) {
            MultiCamChannelConfig that = (MultiCamChannelConfig)other;
            // The expiry is compared with == and each string with null-safe equality, in
            // declaration order, and the check stops at the first field that differs.
            if (this.pubNubAuthExpiresAt == that.pubNubAuthExpiresAt && Intrinsics.areEqual(this.multiCameraAvailable, that.multiCameraAvailable) && Intrinsics.areEqual(this.pinCode, that.pinCode) && Intrinsics.areEqual(this.pubNubChannelName, that.pubNubChannelName) && Intrinsics.areEqual(this.pubNubAuthKey, that.pubNubAuthKey) && Intrinsics.areEqual(this.publishKey, that.publishKey) && Intrinsics.areEqual(this.subscribeKey, that.subscribeKey)) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   public int hashCode() {
      // The hash starts from the expiry's hash, then folds in each string in field order with the
      // multiplier 31, with null counting as 0.
      int expiresAtHash = Long.hashCode(this.pubNubAuthExpiresAt);
      String value = this.multiCameraAvailable;
      int subscribeKeyHash = 0;
      int fieldHash;
      if (value != null) {
         fieldHash = value.hashCode();
      } else {
         fieldHash = 0;
      }

      // Example: an expiry of 5 gives Long.hashCode 5, and a null availability string then makes
      // the running value (5*31 + 0)*31 = 4805.
      int result = (expiresAtHash * 31 + fieldHash) * 31;
      value = this.pinCode;
      if (value != null) {
         fieldHash = value.hashCode();
      } else {
         fieldHash = 0;
      }

      result = (result + fieldHash) * 31;
      value = this.pubNubChannelName;
      if (value != null) {
         fieldHash = value.hashCode();
      } else {
         fieldHash = 0;
      }

      result = (result + fieldHash) * 31;
      value = this.pubNubAuthKey;
      if (value != null) {
         fieldHash = value.hashCode();
      } else {
         fieldHash = 0;
      }

      result = (result + fieldHash) * 31;
      value = this.publishKey;
      if (value != null) {
         fieldHash = value.hashCode();
      } else {
         fieldHash = 0;
      }

      // publishKey's hash stays in fieldHash until the return line, where it is added before the
      // final multiply by 31 and subscribeKey's hash.
      value = this.subscribeKey;
      if (value != null) {
         subscribeKeyHash = value.hashCode();
      }

      return (result + fieldHash) * 31 + subscribeKeyHash;
   }

   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("ApiMCChanelConfig(pubNubAuthExpireAt=");
      builder.append(this.pubNubAuthExpiresAt);
      builder.append(", multiCameraAvailable=");
      builder.append(this.multiCameraAvailable);
      builder.append(", pinCode=");
      builder.append(this.pinCode);
      builder.append(", pubNubChannelName=");
      builder.append(this.pubNubChannelName);
      builder.append(", pubNubAuthKey=");
      builder.append(this.pubNubAuthKey);
      builder.append(", publishKey=");
      builder.append(this.publishKey);
      builder.append(", subscribeKey=");
      builder.append(this.subscribeKey);
      builder.append(")");
      return builder.toString();
   }

   public void writeToParcel(Parcel parcel, int flags) {
      Intrinsics.checkParameterIsNotNull(parcel, "parcel");
      // The write order defines the parcel layout, one long and then six strings, and any change
      // here needs the same change in createFromParcel.
      parcel.writeLong(this.pubNubAuthExpiresAt);
      parcel.writeString(this.multiCameraAvailable);
      parcel.writeString(this.pinCode);
      parcel.writeString(this.pubNubChannelName);
      parcel.writeString(this.pubNubAuthKey);
      parcel.writeString(this.publishKey);
      parcel.writeString(this.subscribeKey);
   }

   public static final class MultiCamChannelConfigCreator implements Parcelable.Creator {
      @Override
      public Object createFromParcel(Parcel in) {
         Intrinsics.checkParameterIsNotNull(in, "in");
         // Reads the long and then six strings in write order; the strings map by position to
         // availability, pin code, channel, auth key, publish key and subscribe key.
         return new MultiCamChannelConfig(in.readLong(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
      }

      @Override
      public Object[] newArray(int size) {
         // Gives the platform a typed array of the requested size for parcelled arrays of this
         // type.
         return new MultiCamChannelConfig[size];
      }
   }
}

/*
 * Immutable record of a multi-camera channel's settings: an availability flag, public and private
 * pin codes, a PubNub channel name with its auth key and expiry, and the publish and subscribe
 * keys. The constructor rejects null for six of the seven strings, and equals, hashCode and
 * toString cover all eight fields. Anyone adding a field must update all three to keep equality
 * and hashing consistent.
 */
package app.capture3;

import kotlin.jvm.internal.Intrinsics;

public final class MultiCameraChannelConfig {

    public final long pubNubAuthExpireAt;
    public final String multiCameraAvailable;
    public final String publicPinCode;
    public final String privatePinCode;
    public final String pubNubChannelName;
    public final String pubNubAuthKey;
    public final String publishKey;
    public final String subscribeKey;

    /**
     * Each checked parameter throws at construction when null. publicPinCode is not checked, so it
     * alone may be null.
     */
    public MultiCameraChannelConfig(long pubNubAuthExpireAt, String multiCameraAvailable, String publicPinCode, String privatePinCode, String pubNubChannelName, String pubNubAuthKey, String publishKey, String subscribeKey) {
        Intrinsics.checkNotNullParameter(multiCameraAvailable, "multiCameraAvailable");
        Intrinsics.checkNotNullParameter(privatePinCode, "privatePinCode");
        Intrinsics.checkNotNullParameter(pubNubChannelName, "pubNubChannelName");
        Intrinsics.checkNotNullParameter(pubNubAuthKey, "pubNubAuthKey");
        Intrinsics.checkNotNullParameter(publishKey, "publishKey");
        Intrinsics.checkNotNullParameter(subscribeKey, "subscribeKey");
        this.pubNubAuthExpireAt = pubNubAuthExpireAt;
        this.multiCameraAvailable = multiCameraAvailable;
        this.publicPinCode = publicPinCode;
        this.privatePinCode = privatePinCode;
        this.pubNubChannelName = pubNubChannelName;
        this.pubNubAuthKey = pubNubAuthKey;
        this.publishKey = publishKey;
        this.subscribeKey = subscribeKey;

    }





    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // instanceof also rejects null, so equals(null) returns false.
        if (!(other instanceof MultiCameraChannelConfig)) {
            return false;
        }
        MultiCameraChannelConfig multiCameraChannelConfig = (MultiCameraChannelConfig) other;
        // The long is compared by value and each string with a null-safe equals, so two instances
        // with the same null publicPinCode are equal.
        return this.pubNubAuthExpireAt == multiCameraChannelConfig.pubNubAuthExpireAt && Intrinsics.areEqual(this.multiCameraAvailable, multiCameraChannelConfig.multiCameraAvailable) && Intrinsics.areEqual(this.publicPinCode, multiCameraChannelConfig.publicPinCode) && Intrinsics.areEqual(this.privatePinCode, multiCameraChannelConfig.privatePinCode) && Intrinsics.areEqual(this.pubNubChannelName, multiCameraChannelConfig.pubNubChannelName) && Intrinsics.areEqual(this.pubNubAuthKey, multiCameraChannelConfig.pubNubAuthKey) && Intrinsics.areEqual(this.publishKey, multiCameraChannelConfig.publishKey) && Intrinsics.areEqual(this.subscribeKey, multiCameraChannelConfig.subscribeKey);
    }

    @Override
    public int hashCode() {
        // Builds the usual 31-multiplier chain in declaration order, starting from Long.hashCode
        // of the expiry; a null string adds 0. With expiry 0 and every string null, each step is
        // (0 + 0) * 31, so the result is 0.
        int hashCode = Long.hashCode(this.pubNubAuthExpireAt) * 31;
        String str = this.multiCameraAvailable;
        int subscribeKeyHash = 0;
        int hashCode2 = (hashCode + (str != null ? str.hashCode() : 0)) * 31;
        String str2 = this.publicPinCode;
        int hashCode3 = (hashCode2 + (str2 != null ? str2.hashCode() : 0)) * 31;
        String str3 = this.privatePinCode;
        int hashCode4 = (hashCode3 + (str3 != null ? str3.hashCode() : 0)) * 31;
        String str4 = this.pubNubChannelName;
        int hashCode5 = (hashCode4 + (str4 != null ? str4.hashCode() : 0)) * 31;
        String str5 = this.pubNubAuthKey;
        int hashCode6 = (hashCode5 + (str5 != null ? str5.hashCode() : 0)) * 31;
        String str6 = this.publishKey;
        int hashCode7 = (hashCode6 + (str6 != null ? str6.hashCode() : 0)) * 31;
        String str7 = this.subscribeKey;
        if (str7 != null) {
            subscribeKeyHash = str7.hashCode();
        }
        return hashCode7 + subscribeKeyHash;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The printed label is DomainMCChanelConfig rather than the class name, which matters when
        // searching logs.
        sb.append("DomainMCChanelConfig(pubNubAuthExpireAt=");
        sb.append(this.pubNubAuthExpireAt);
        sb.append(", multiCameraAvailable=");
        sb.append(this.multiCameraAvailable);
        sb.append(", publicPinCode=");
        sb.append(this.publicPinCode);
        sb.append(", privatePinCode=");
        sb.append(this.privatePinCode);
        sb.append(", pubNubChannelName=");
        sb.append(this.pubNubChannelName);
        sb.append(", pubNubAuthKey=");
        sb.append(this.pubNubAuthKey);
        sb.append(", publishKey=");
        sb.append(this.publishKey);
        sb.append(", subscribeKey=");
        sb.append(this.subscribeKey);
        sb.append(")");
        return sb.toString();
    }
}

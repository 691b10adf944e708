/*
 * Holds one snapshot of a base's state: identity, tracking and tilt flags, USB and audio modes,
 * battery, power adapter, and two firmware versions, each kept as text, raw bytes and an outdated
 * flag. The main constructor stores its arguments as given after rejecting a null generation or
 * name. The mask constructor and copy$default both read a bit mask with one bit per field in
 * constructor order, from 1 for serialUid to 1048576 for powerAdapterConnected. The no-arg
 * constructor goes through the mask constructor, and copy$default builds a new instance from an
 * existing one. All fields are final, but the two byte arrays are stored as passed, so whoever
 * holds them can still change their bytes.
 */
package app.devicestate;

import com.melvofen.android.swivlconnect.device.DeviceKind;
import com.melvofen.android.swivlconnect.device.MelvofenGeneration;
import com.melvofen.android.swivlconnect.device.UsbMode;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

public final class BaseInfo {
    public final String baseFirmwareVersion;

    /**
     * Non-null: every construction path reaches the main constructor's null check before this is
     * stored.
     */
    public final MelvofenGeneration generation;

    public final boolean baseFwOutdated;

    public final boolean aoaProtocolSupported;

    /**
     * Non-null like generation; the mask constructor fills it only when bit 2048 is set.
     */
    public final String name;

    public final boolean usbChangeModeSupported;

    /**
     * Stored as passed and shared with copies; equals compares it by reference through
     * Intrinsics.areEqual, while hashCode and toString use its contents.
     */
    public final byte[] dectFwVersionNumeric;

    public final boolean isActive;

    public final DeviceKind audioConnectorType;

    public final boolean usbSpeakersConnected;

    public final boolean usbDeviceModeConnected;

    public final UsbMode hybridAudioMode;

    public final boolean isMarkerLowFrequency;

    public final boolean isTracking;

    /**
     * Same handling as dectFwVersionNumeric: shared with copies, compared by reference, hashed and
     * printed by content.
     */
    public final byte[] baseFwVersionNumeric;

    public final boolean isAutoTilt;

    public final boolean dectFwOutdated;

    public final String dectFirmwareVersion;

    /**
     * Boxed so null can stand apart from false; the mask constructor always leaves it null.
     */
    public final Boolean powerAdapterConnected;

    /**
     * Boxed, so it may be null; the mask constructor always passes null here.
     */
    public final Integer baseBattery;

    public final String serialUid;

    /**
     * Stores every argument without copying; only generation and name are checked, so the other
     * reference fields may be null. The parameters activeBase, trackable and autoTiltState fill
     * isActive, isTracking and isAutoTilt.
     */
    public BaseInfo(String serialUid, boolean activeBase, boolean trackable,
            boolean isMarkerLowFrequency, boolean autoTiltState, UsbMode hybridAudioMode, boolean usbDeviceModeConnected,
            MelvofenGeneration generation, boolean usbChangeModeSupported, boolean aoaProtocolSupported,
            DeviceKind audioConnectorType, String name, Integer baseBattery, String baseFirmwareVersion,
            boolean baseFwOutdated, byte[] baseFwVersionNumeric, String dectFirmwareVersion,
            byte[] dectFwVersionNumeric, boolean dectFwOutdated, boolean usbSpeakersConnected,
            Boolean powerAdapterConnected) {
        // These checks throw before any field is assigned, so a failed call leaves no partly built
        // object.
        Intrinsics.checkNotNullParameter(generation, "generation");
        Intrinsics.checkNotNullParameter(name, "name");
        this.serialUid = serialUid;
        this.isActive = activeBase;
        this.isTracking = trackable;
        this.isMarkerLowFrequency = isMarkerLowFrequency;
        this.isAutoTilt = autoTiltState;
        this.hybridAudioMode = hybridAudioMode;
        this.usbDeviceModeConnected = usbDeviceModeConnected;
        this.generation = generation;
        this.usbChangeModeSupported = usbChangeModeSupported;
        this.aoaProtocolSupported = aoaProtocolSupported;
        this.audioConnectorType = audioConnectorType;
        this.name = name;
        this.baseBattery = baseBattery;
        this.baseFirmwareVersion = baseFirmwareVersion;
        this.baseFwOutdated = baseFwOutdated;
        this.baseFwVersionNumeric = baseFwVersionNumeric;
        this.dectFirmwareVersion = dectFirmwareVersion;
        this.dectFwVersionNumeric = dectFwVersionNumeric;
        this.dectFwOutdated = dectFwOutdated;
        this.usbSpeakersConnected = usbSpeakersConnected;
        this.powerAdapterConnected = powerAdapterConnected;
    }

    public BaseInfo() {
        // 2097151 is 2^21 - 1, which sets all 21 field bits. Every flagged field takes its
        // default: all booleans false, generation MELVOFEN_G3, name the empty string, and everything
        // else null.
        this(null, false, false, false, false, null, false, null, false, false, null, null, null, null, false, null, null, null, false, false, null, 2097151);
    }

    /**
     * Builds a new instance in which each set mask bit keeps the value from baseInfo and each
     * clear bit takes the argument. Example: mask 2097150 sets every bit but 1, so only serialUid
     * is replaced; mask 0 takes every argument. Arrays and other references are shared, not
     * copied.
     */
    public static BaseInfo copy$default(BaseInfo baseInfo, String serialUid, boolean isActive, boolean isTracking, boolean isMarkerLowFrequency, boolean isAutoTilt, UsbMode hybridAudioMode, boolean usbDeviceModeConnected, MelvofenGeneration generation, boolean usbChangeModeSupported, boolean aoaProtocolSupported, DeviceKind audioConnectorType, String name, Integer baseBattery, String baseFirmwareVersion, boolean baseFwOutdated, byte[] baseFwVersionNumeric, String dectFirmwareVersion, byte[] dectFwVersionNumeric, boolean dectFwOutdated, boolean usbSpeakersConnected, Boolean powerAdapterConnected, int mask) {
        String newSerialUid = (mask & 1) != 0 ? baseInfo.serialUid : serialUid;
        boolean newIsActive = (mask & 2) != 0 ? baseInfo.isActive : isActive;
        boolean newIsTracking = (mask & 4) != 0 ? baseInfo.isTracking : isTracking;
        boolean newIsMarkerLowFrequency = (mask & 8) != 0 ? baseInfo.isMarkerLowFrequency : isMarkerLowFrequency;
        boolean newIsAutoTilt = (mask & 16) != 0 ? baseInfo.isAutoTilt : isAutoTilt;
        UsbMode newHybridAudioMode = (mask & 32) != 0 ? baseInfo.hybridAudioMode : hybridAudioMode;
        boolean newUsbDeviceModeConnected = (mask & 64) != 0 ? baseInfo.usbDeviceModeConnected : usbDeviceModeConnected;
        MelvofenGeneration newGeneration = (mask & 128) != 0 ? baseInfo.generation : generation;
        boolean newUsbChangeModeSupported = (mask & 256) != 0 ? baseInfo.usbChangeModeSupported : usbChangeModeSupported;
        boolean newAoaProtocolSupported = (mask & 512) != 0 ? baseInfo.aoaProtocolSupported : aoaProtocolSupported;
        DeviceKind newAudioConnectorType = (mask & 1024) != 0 ? baseInfo.audioConnectorType : audioConnectorType;
        String newName = (mask & 2048) != 0 ? baseInfo.name : name;
        Integer newBaseBattery = (mask & 4096) != 0 ? baseInfo.baseBattery : baseBattery;
        String newBaseFirmwareVersion = (mask & 8192) != 0 ? baseInfo.baseFirmwareVersion : baseFirmwareVersion;
        boolean newBaseFwOutdated = (mask & 16384) != 0 ? baseInfo.baseFwOutdated : baseFwOutdated;
        byte[] newBaseFwVersionNumeric = (32768 & mask) != 0 ? baseInfo.baseFwVersionNumeric : baseFwVersionNumeric;
        String newDectFirmwareVersion = (65536 & mask) != 0 ? baseInfo.dectFirmwareVersion : dectFirmwareVersion;
        byte[] newDectFwVersionNumeric = (131072 & mask) != 0 ? baseInfo.dectFwVersionNumeric : dectFwVersionNumeric;
        // The checks run on the merged values, so a null generation or name argument passes when
        // its bit keeps the source's value.
        Intrinsics.checkNotNullParameter(newGeneration, "generation");
        Intrinsics.checkNotNullParameter(newName, "name");
        // The last three fields use bits 262144, 524288 and 1048576 inline, completing the 21
        // bits.
        return new BaseInfo(newSerialUid, newIsActive, newIsTracking, newIsMarkerLowFrequency, newIsAutoTilt, newHybridAudioMode, newUsbDeviceModeConnected, newGeneration, newUsbChangeModeSupported, newAoaProtocolSupported, newAudioConnectorType, newName, newBaseBattery, newBaseFirmwareVersion, newBaseFwOutdated, newBaseFwVersionNumeric, newDectFirmwareVersion, newDectFwVersionNumeric, (mask & 262144) != 0 ? baseInfo.dectFwOutdated : dectFwOutdated, (mask & 524288) != 0 ? baseInfo.usbSpeakersConnected : usbSpeakersConnected, (mask & 1048576) != 0 ? baseInfo.powerAdapterConnected : powerAdapterConnected);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // instanceof also rejects null, so equals(null) returns false.
        if (!(other instanceof BaseInfo)) {
            return false;
        }
        BaseInfo baseInfo = (BaseInfo) other;
        // Compares all 21 fields; the byte arrays go through Object.equals, so identical bytes
        // held in separate arrays make two instances unequal.
        return Intrinsics.areEqual(this.serialUid, baseInfo.serialUid) && this.isActive == baseInfo.isActive && this.isTracking == baseInfo.isTracking && this.isMarkerLowFrequency == baseInfo.isMarkerLowFrequency && this.isAutoTilt == baseInfo.isAutoTilt && Intrinsics.areEqual(this.hybridAudioMode, baseInfo.hybridAudioMode) && this.usbDeviceModeConnected == baseInfo.usbDeviceModeConnected && Intrinsics.areEqual(this.generation, baseInfo.generation) && this.usbChangeModeSupported == baseInfo.usbChangeModeSupported && this.aoaProtocolSupported == baseInfo.aoaProtocolSupported && Intrinsics.areEqual(this.audioConnectorType, baseInfo.audioConnectorType) && Intrinsics.areEqual(this.name, baseInfo.name) && Intrinsics.areEqual(this.baseBattery, baseInfo.baseBattery) && Intrinsics.areEqual(this.baseFirmwareVersion, baseInfo.baseFirmwareVersion) && this.baseFwOutdated == baseInfo.baseFwOutdated && Intrinsics.areEqual(this.baseFwVersionNumeric, baseInfo.baseFwVersionNumeric) && Intrinsics.areEqual(this.dectFirmwareVersion, baseInfo.dectFirmwareVersion) && Intrinsics.areEqual(this.dectFwVersionNumeric, baseInfo.dectFwVersionNumeric) && this.dectFwOutdated == baseInfo.dectFwOutdated && this.usbSpeakersConnected == baseInfo.usbSpeakersConnected && Intrinsics.areEqual(this.powerAdapterConnected, baseInfo.powerAdapterConnected);
    }

    @Override
    public int hashCode() {
        String serialUid = this.serialUid;
        // Folds the fields in constructor order as hash = (hash + fieldHash) * 31, with null
        // counting as 0 and booleans as 1 or 0; the last field is added without a final multiply.
        // Example: with serialUid null and isActive true, the first step gives 0 and the second
        // gives (0 + 1) * 31 = 31.
        int hash = (serialUid != null ? serialUid.hashCode() : 0) * 31;
        hash = (hash + (this.isActive ? 1 : 0)) * 31;
        hash = (hash + (this.isTracking ? 1 : 0)) * 31;
        hash = (hash + (this.isMarkerLowFrequency ? 1 : 0)) * 31;
        hash = (hash + (this.isAutoTilt ? 1 : 0)) * 31;
        UsbMode hybridAudioMode = this.hybridAudioMode;
        hash = (hash + (hybridAudioMode != null ? hybridAudioMode.hashCode() : 0)) * 31;
        hash = (hash + (this.usbDeviceModeConnected ? 1 : 0)) * 31;
        MelvofenGeneration generation = this.generation;
        hash = (hash + (generation != null ? generation.hashCode() : 0)) * 31;
        hash = (hash + (this.usbChangeModeSupported ? 1 : 0)) * 31;
        hash = (hash + (this.aoaProtocolSupported ? 1 : 0)) * 31;
        DeviceKind audioConnectorType = this.audioConnectorType;
        hash = (hash + (audioConnectorType != null ? audioConnectorType.hashCode() : 0)) * 31;
        String name = this.name;
        hash = (hash + (name != null ? name.hashCode() : 0)) * 31;
        Integer baseBattery = this.baseBattery;
        hash = (hash + (baseBattery != null ? baseBattery.hashCode() : 0)) * 31;
        String baseFirmwareVersion = this.baseFirmwareVersion;
        hash = (hash + (baseFirmwareVersion != null ? baseFirmwareVersion.hashCode() : 0)) * 31;
        hash = (hash + (this.baseFwOutdated ? 1 : 0)) * 31;
        byte[] baseFwVersionNumeric = this.baseFwVersionNumeric;
        // Hashes the array contents; arrays that are equal by reference always have equal
        // contents, so equals and hashCode stay consistent.
        hash = (hash + (baseFwVersionNumeric != null ? Arrays.hashCode(baseFwVersionNumeric) : 0)) * 31;
        String dectFirmwareVersion = this.dectFirmwareVersion;
        hash = (hash + (dectFirmwareVersion != null ? dectFirmwareVersion.hashCode() : 0)) * 31;
        byte[] dectFwVersionNumeric = this.dectFwVersionNumeric;
        hash = (hash + (dectFwVersionNumeric != null ? Arrays.hashCode(dectFwVersionNumeric) : 0)) * 31;
        hash = (hash + (this.dectFwOutdated ? 1 : 0)) * 31;
        hash = (hash + (this.usbSpeakersConnected ? 1 : 0)) * 31;
        Boolean powerAdapterConnected = this.powerAdapterConnected;
        return hash + (powerAdapterConnected != null ? powerAdapterConnected.hashCode() : 0);
    }

    @Override
    public String toString() {
        // Arrays print their contents through Arrays.toString, and usbDeviceModeConnected appears
        // under the label isUsbDeviceModeConnected.
        return "BaseInfo(serialUid=" + this.serialUid + ", isActive=" + this.isActive + ", isTracking=" + this.isTracking + ", isMarkerLowFrequency=" + this.isMarkerLowFrequency + ", isAutoTilt=" + this.isAutoTilt + ", hybridAudioMode=" + this.hybridAudioMode + ", isUsbDeviceModeConnected=" + this.usbDeviceModeConnected + ", generation=" + this.generation + ", usbChangeModeSupported=" + this.usbChangeModeSupported + ", aoaProtocolSupported=" + this.aoaProtocolSupported + ", audioConnectorType=" + this.audioConnectorType + ", name=" + this.name + ", baseBattery=" + this.baseBattery + ", baseFirmwareVersion=" + this.baseFirmwareVersion + ", baseFwOutdated=" + this.baseFwOutdated + ", baseFwVersionNumeric=" + Arrays.toString(this.baseFwVersionNumeric) + ", dectFirmwareVersion=" + this.dectFirmwareVersion + ", dectFwVersionNumeric=" + Arrays.toString(this.dectFwVersionNumeric) + ", dectFwOutdated=" + this.dectFwOutdated + ", usbSpeakersConnected=" + this.usbSpeakersConnected + ", powerAdapterConnected=" + this.powerAdapterConnected + ")";
    }

    // Defaults constructor: flagged fields get their defaults, the remaining reference fields start as null.
    public BaseInfo(String serialUid, boolean isActive, boolean isTracking, boolean isMarkerLowFrequency, boolean isAutoTilt, UsbMode hybridAudioMode, boolean usbDeviceModeConnected, MelvofenGeneration generation, boolean usbChangeModeSupported, boolean aoaProtocolSupported, DeviceKind audioConnectorType, String name, Integer baseBattery, String baseFirmwareVersion, boolean baseFwOutdated, byte[] baseFwVersionNumeric, String dectFirmwareVersion, byte[] dectFwVersionNumeric, boolean dectFwOutdated, boolean usbSpeakersConnected, Boolean powerAdapterConnected, int mask) {
        // Only the boolean parameters, generation and name react to the mask. A set bit replaces a
        // boolean with false, sets generation to MELVOFEN_G3 or sets name to its default.
        // serialUid, hybridAudioMode, audioConnectorType, baseBattery, both firmware strings, both
        // arrays and powerAdapterConnected are passed as null whatever the mask. With bit 128 or
        // 2048 clear, a null generation or name reaches the main constructor and its check throws.
        // Example: mask 2178 (2048 + 128 + 2) forces isActive false and sets generation and name,
        // while the other booleans keep their arguments.
        this(null, (mask & 2) != 0 ? false : isActive, (mask & 4) != 0 ? false : isTracking, (mask & 8) != 0 ? false : isMarkerLowFrequency, (mask & 16) != 0 ? false : isAutoTilt, null, (mask & 64) != 0 ? false : usbDeviceModeConnected, (mask & 128) != 0 ? MelvofenGeneration.MELVOFEN_G3 : null, (mask & 256) != 0 ? false : usbChangeModeSupported, (mask & 512) != 0 ? false : aoaProtocolSupported, null, (mask & 2048) != 0 ? "" : null, null, null, (mask & 16384) != 0 ? false : baseFwOutdated, null, null, null, (mask & 262144) != 0 ? false : dectFwOutdated, (mask & 524288) != 0 ? false : usbSpeakersConnected, null);
    }
}

/*
 * Holds the state of a link device: whether it is connected, its DECT mode, a wireless flag, a
 * firmware version as bytes and as text, an outdated flag, and a DECT firmware version. All fields
 * are public and mutable. The mask constructor only fills defaults, and the no-arg constructor
 * uses it with every bit set. copy$default merges an existing instance with new values using the
 * same bit order.
 */
package app.devicestate;

import com.melvofen.android.swivlconnect.device.DectMode;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

public final class MelvofenLinkInfo {
    public boolean isConnected;

    public Boolean isLinkWirelessState;

    public boolean fwOutdated;

    public byte[] dectFwVersion;

    public DectMode dectMode;

    public String fwVersionAsString;

    public byte[] fwVersion;

    /**
     * Stores the arguments as given, arrays included, with no null checks.
     */
    public MelvofenLinkInfo(boolean isConnected, DectMode dectMode, Boolean isLinkWirelessState, byte[] fwVersion, String fwVersionAsString, boolean fwOutdated, byte[] dectFwVersion) {
        this.isConnected = isConnected;
        this.dectMode = dectMode;
        this.isLinkWirelessState = isLinkWirelessState;
        this.fwVersion = fwVersion;
        this.fwVersionAsString = fwVersionAsString;
        this.fwOutdated = fwOutdated;
        this.dectFwVersion = dectFwVersion;
    }

    // Defaults constructor: flagged fields get their defaults, the remaining reference fields start as null.
    public MelvofenLinkInfo(boolean isConnected, DectMode dectMode, Boolean isLinkWirelessState, byte[] fwVersion, String fwVersionAsString, boolean fwOutdated, byte[] dectFwVersion, int mask) {
        // Only bits 1, 4 and 32 are read. Bit 4 gives Boolean.FALSE rather than null for
        // isLinkWirelessState, and dectMode, both arrays and the version string are set to null
        // whatever the arguments.
        Boolean linkWirelessState = (mask & 4) != 0 ? Boolean.FALSE : null;
        boolean connected = (mask & 1) != 0 ? false : isConnected;
        boolean outdated = (mask & 32) != 0 ? false : fwOutdated;
        this.isConnected = connected;
        this.dectMode = null;
        this.isLinkWirelessState = linkWirelessState;
        this.fwVersion = null;
        this.fwVersionAsString = null;
        this.fwOutdated = outdated;
        this.dectFwVersion = null;
    }

    public MelvofenLinkInfo() {
        // 127 is 2^7 - 1, one bit per field, giving isConnected false, isLinkWirelessState FALSE,
        // fwOutdated false and every other field null.
        this(false, null, null, null, null, false, null, 127);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MelvofenLinkInfo)) {
            return false;
        }
        MelvofenLinkInfo melvofenLinkInfo = (MelvofenLinkInfo) obj;
        // The byte arrays compare by reference through Object.equals, while hashCode hashes their
        // contents.
        return this.isConnected == melvofenLinkInfo.isConnected && Intrinsics.areEqual(this.dectMode, melvofenLinkInfo.dectMode) && Intrinsics.areEqual(this.isLinkWirelessState, melvofenLinkInfo.isLinkWirelessState) && Intrinsics.areEqual(this.fwVersion, melvofenLinkInfo.fwVersion) && Intrinsics.areEqual(this.fwVersionAsString, melvofenLinkInfo.fwVersionAsString) && this.fwOutdated == melvofenLinkInfo.fwOutdated && Intrinsics.areEqual(this.dectFwVersion, melvofenLinkInfo.dectFwVersion);
    }

    @Override
    public int hashCode() {
        // Starts from 1 or 0 for isConnected and folds each later field as (hash + fieldHash) *
        // 31, with null counting as 0; the last field is added without multiplying. Example: a
        // default instance gives 0, then (0 + 0) * 31 = 0 for dectMode, then (0 + 1237) * 31 =
        // 38347 for the Boolean.FALSE wireless flag.
        int hash = (this.isConnected ? 1 : 0) * 31;
        DectMode dectMode = this.dectMode;
        hash = (hash + (dectMode != null ? dectMode.hashCode() : 0)) * 31;
        Boolean linkWirelessState = this.isLinkWirelessState;
        hash = (hash + (linkWirelessState != null ? linkWirelessState.hashCode() : 0)) * 31;
        byte[] fwVersion = this.fwVersion;
        hash = (hash + (fwVersion != null ? Arrays.hashCode(fwVersion) : 0)) * 31;
        String fwVersionAsString = this.fwVersionAsString;
        hash = (hash + (fwVersionAsString != null ? fwVersionAsString.hashCode() : 0)) * 31;
        hash = (hash + (this.fwOutdated ? 1 : 0)) * 31;
        byte[] dectFwVersion = this.dectFwVersion;
        return hash + (dectFwVersion != null ? Arrays.hashCode(dectFwVersion) : 0);
    }

    @Override
    public String toString() {
        // Arrays appear as their contents through Arrays.toString.
        return "MelvofenLinkInfo(isConnected=" + this.isConnected + ", dectMode=" + this.dectMode + ", isLinkWirelessState=" + this.isLinkWirelessState + ", fwVersion=" + Arrays.toString(this.fwVersion) + ", fwVersionAsString=" + this.fwVersionAsString + ", fwOutdated=" + this.fwOutdated + ", dectFwVersion=" + Arrays.toString(this.dectFwVersion) + ")";
    }

    /**
     * Bits 1 to 64 follow constructor order. A set bit keeps the value from melvofenLinkInfo and a
     * clear bit takes the argument, so mask 126 replaces only isConnected. No field is checked for
     * null, and byte arrays are shared with the source.
     */
    public static MelvofenLinkInfo copy$default(MelvofenLinkInfo melvofenLinkInfo, boolean isConnected, DectMode dectMode, Boolean isLinkWirelessState, byte[] fwVersion, String fwVersionAsString, boolean fwOutdated, byte[] dectFwVersion, int mask) {
        return new MelvofenLinkInfo((mask & 1) != 0 ? melvofenLinkInfo.isConnected : isConnected, (mask & 2) != 0 ? melvofenLinkInfo.dectMode : dectMode, (mask & 4) != 0 ? melvofenLinkInfo.isLinkWirelessState : isLinkWirelessState, (mask & 8) != 0 ? melvofenLinkInfo.fwVersion : fwVersion, (mask & 16) != 0 ? melvofenLinkInfo.fwVersionAsString : fwVersionAsString, (mask & 32) != 0 ? melvofenLinkInfo.fwOutdated : fwOutdated, (mask & 64) != 0 ? melvofenLinkInfo.dectFwVersion : dectFwVersion);
    }
}

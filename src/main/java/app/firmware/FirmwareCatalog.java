/*
 * Stores optional cloud firmware entries, one field per firmware type and device generation, and
 * finds the entry for a given (type, generation) pair. findFirmware does the lookup for both other
 * methods: firmwareUrl parses the entry's url text into a URL, and firmwareBytes packs the entry's
 * raw version number into bytes. Every field is public and starts as null, so every lookup returns
 * null until some caller assigns the fields.
 */
package app.firmware;

import java.net.MalformedURLException;
import java.net.URL;

public final class FirmwareCatalog {
    /**
     * Some entries are shared by several generations (see findFirmware); a field left null makes
     * both firmwareUrl and firmwareBytes return null for the pairs that map to it.
     */
    public FirmwareCloudInfo baseFirmware0 = null;
    public FirmwareCloudInfo baseFirmware1 = null;
    public FirmwareCloudInfo baseFirmware2 = null;
    public FirmwareCloudInfo bootloaderFirmware = null;
    public FirmwareCloudInfo dectFirmware0 = null;
    public FirmwareCloudInfo dectFirmware1 = null;
    public FirmwareCloudInfo dectFirmware2 = null;
    public FirmwareCloudInfo markerFirmware1 = null;
    public FirmwareCloudInfo markerFirmware2 = null;
    public FirmwareCloudInfo markerDectFirmware1 = null;
    public FirmwareCloudInfo markerDectFirmware2 = null;
    public FirmwareCloudInfo markerDectFirmware3 = null;

    /**
     * Returns null when findFirmware has no entry; otherwise the entry's url text is parsed with
     * no further checks.
     */
    public final URL firmwareUrl(FirmwareType firmwareType, int generation) {
        FirmwareCloudInfo fw = findFirmware(firmwareType, generation);
        try {
            return (fw != null) ? new URL(fw.url) : null;
        } catch (MalformedURLException e) {
            // Callers run on a background task and cannot declare it; a bad URL still fails there.
            throw new java.io.UncheckedIOException(e);
        }
    }

    /**
     * Packs versionRaw least significant byte first into versionLength bytes. Example: versionRaw
     * 0x010203 with length 3 gives {0x03, 0x02, 0x01}. A shorter length drops the high bytes; from
     * the ninth byte on the mask has shifted out to zero, so those bytes are 0.
     */
    public final byte[] firmwareBytes(FirmwareType firmwareType, int generation) {
        FirmwareCloudInfo fw = findFirmware(firmwareType, generation);
        if (fw != null) {
            // the version number as little-endian bytes, versionLength of them
            long version = fw.versionRaw;
            int length = firmwareType.versionLength;
            byte[] bytes = new byte[length];
            long mask = 255L;
            for (int index = 0; index < length; index++) {
                // Unsigned shift moves the masked byte down to bit 0, so the top byte (index 7)
                // gets no sign bits before the cast keeps the low eight bits.
                bytes[index] = (byte) ((version & mask) >>> index * 8);
                mask <<= 8;
            }
            return bytes;
        }
        return null;
    }

    /**
     * Generations a type does not list return null through break, e.g. case 3 with generation 0.
     * Case 2 returns one bootloader entry for generations 0 and 1, and cases 4 and 5 share one
     * entry across generations 1 and 2.
     */
    public final FirmwareCloudInfo findFirmware(FirmwareType firmwareType, int generation) {
        // cases follow the declaration order of FirmwareType
        switch (firmwareType.ordinal()) {
            case 0:
                if (generation == 0) {
                    return baseFirmware0;
                }
                if (generation == 1) {
                    return baseFirmware1;
                }
                if (generation == 2) {
                    return baseFirmware2;
                }
                break;
            case 1:
                if (generation == 0) {
                    return dectFirmware0;
                }
                if (generation == 1) {
                    return dectFirmware1;
                }
                if (generation == 2) {
                    return dectFirmware2;
                }
                break;
            case 2:
                if (generation == 0 || generation == 1) {
                    return bootloaderFirmware;
                }
                break;
            case 3:
                if (generation == 1) {
                    return markerFirmware1;
                }
                if (generation == 2) {
                    return markerFirmware2;
                }
                break;
            case 4:
                if (generation == 1 || generation == 2) {
                    return markerDectFirmware1;
                }
                break;
            case 5:
                if (generation == 1 || generation == 2) {
                    return markerDectFirmware2;
                }
                break;
            case 6:
                if (generation == 2) {
                    return markerDectFirmware3;
                }
                break;
            default:
                // Reached only for an ordinal above 6, which this table does not map.
                throw new kotlin.NoWhenBranchMatchedException();
        }
        return null;
    }
}

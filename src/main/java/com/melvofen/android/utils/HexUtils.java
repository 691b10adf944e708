package com.melvofen.android.utils;

/**
 * Hex text of a digest for the cloud's password hash: lowercase two-digit hex with no
 * separators, the same form MelvofenCloudApiHelper writes for its other digests.
 */
public final class HexUtils {
    private HexUtils() {
    }

    public static String toHex(byte[] data) {
        StringBuilder hexString = new StringBuilder(2 * data.length);
        for (byte b : data) {
            hexString.append(String.format("%02x", 0xFF & b));
        }
        return hexString.toString();
    }
}

/*
 * Firmware kinds and their version lengths. Ordinals are stored in dialog arguments, so the order
 * of the constants matters.
 */
package app.firmware;

public enum FirmwareType {
    BASE(6),
    MARKER(2),
    BASE_BL(3),
    DECT(3),
    LINK(3),
    LINK_DECT(3),
    MARKER_DECT(3);

    public final int versionLength;

    private FirmwareType(int versionLength) {
        this.versionLength = versionLength;
    }
}

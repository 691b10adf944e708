/*
 * Turns a BaseInfo into a short label of the stored firmware versions that are newer than what the
 * base reports, and feeds DeviceViewModel's baseVersion LiveData. BASE is checked first, then
 * DECT, each against FirmwareKeeper with the base's generation value. Each part is written from
 * the stored bytes in index order 2, 1, 0, and two parts are joined with ", ". Null is returned
 * when neither part is newer, so observers can tell that nothing is pending.
 */
package app.devicesettings;


import app.devicestate.BaseInfo;
import app.firmware.FirmwareKeeper;
import app.firmware.FirmwareType;

public final class BaseVersionFormatter<I, O> implements androidx.arch.core.util.Function {

    public static final BaseVersionFormatter INSTANCE = new BaseVersionFormatter<>();

    // Returns the stored BASE and DECT versions that are newer than the device ones, or null
    @Override
    public Object apply(final Object o) {
        final BaseInfo baseInfo = (BaseInfo) o;
        final byte[] baseFwVersionNumeric = baseInfo.baseFwVersionNumeric;
        String s = null;
        String string = "";
        // When the base reports no BASE version, the BASE part is skipped rather than treated as
        // outdated.
        if (baseFwVersionNumeric != null && FirmwareKeeper.isStoredVersionNewer(baseFwVersionNumeric, FirmwareType.BASE, baseInfo.generation.value)) {
            final byte[] storedVersion = FirmwareKeeper.instance.getStoredVersion(FirmwareType.BASE, baseInfo.generation.value);
            if (storedVersion == null) {
                return s;
            }
            // Example: stored bytes {5, 3, 1} give "BASE: 1.03.05", because values below 10 at
            // indices 1 and 0 get a leading zero and index 2 gets none.
            final StringBuilder builder = new StringBuilder("BASE: ");
            builder.append(String.valueOf(storedVersion[2]));
            builder.append(".");
            builder.append(storedVersion[1] < 10 ? "0" : "");
            builder.append(String.valueOf(storedVersion[1]));
            builder.append(".");
            builder.append(storedVersion[0] < 10 ? "0" : "");
            builder.append(String.valueOf(storedVersion[0]));
            string = builder.toString();
        }
        final byte[] dectFwVersionNumeric = baseInfo.dectFwVersionNumeric;
        if (dectFwVersionNumeric != null && FirmwareKeeper.isStoredVersionNewer(dectFwVersionNumeric, FirmwareType.DECT, baseInfo.generation.value)) {
            if (string.length() > 0) {
                string = string + ", ";
            }
            final byte[] storedVersion2 = FirmwareKeeper.instance.getStoredVersion(FirmwareType.DECT, baseInfo.generation.value);
            // A missing stored DECT version returns null for the whole label and drops any BASE
            // part already built.
            if (storedVersion2 == null) {
                return s;
            }
            // DECT parts are not zero-padded. Stored bytes {5, 3, 1} give "DECT: 1.3.5", or "BASE:
            // 1.03.05, DECT: 1.3.5" when a BASE part exists.
            final StringBuilder builder2 = new StringBuilder(string + "DECT: ");
            builder2.append(String.valueOf(storedVersion2[2]));
            builder2.append(".");
            builder2.append(String.valueOf(storedVersion2[1]));
            builder2.append(".");
            builder2.append(String.valueOf(storedVersion2[0]));
            string = builder2.toString();
        }
        if (string.length() > 0) {
            s = string;
        }
        return s;
    }
}

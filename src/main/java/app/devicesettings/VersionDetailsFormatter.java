/*
 * Maps BaseInfo to the release notes of newer stored BASE and DECT firmware for DeviceViewModel's
 * baseVersionDetails. Each part is included only when the base reports that firmware's version and
 * FirmwareKeeper holds a newer one for the base's generation. Missing notes count as empty. It
 * returns an empty string, not null, when neither part applies.
 */
package app.devicesettings;


import app.devicestate.BaseInfo;
import app.firmware.FirmwareKeeper;
import app.firmware.FirmwareType;

public final class VersionDetailsFormatter<I, O> implements androidx.arch.core.util.Function {

    public static final VersionDetailsFormatter INSTANCE = new VersionDetailsFormatter<>();

    // Joins the notes of newer stored BASE and DECT firmware
    @Override
    public Object apply(final Object o) {
        final BaseInfo baseInfo = (BaseInfo) o;
        final byte[] baseFwVersionNumeric = baseInfo.baseFwVersionNumeric;
        String s = "";
        if (baseFwVersionNumeric != null && FirmwareKeeper.isStoredVersionNewer(baseFwVersionNumeric, FirmwareType.BASE, baseInfo.generation.value)) {
            final StringBuilder builder = new StringBuilder("");
            final String fwNotes = FirmwareKeeper.instance.getFwNotes(FirmwareType.BASE, baseInfo.generation.value);
            String string;
            if ((string = fwNotes) == null) {
                string = "";
            }
            builder.append(string);
            String string2 = builder.toString();
            // A newline follows non-empty BASE notes so that DECT notes start on their own line.
            // The DECT part gets no trailing newline.
            if (string2.length() > 0) {
                string2 = string2 + "\n";
            }
            s = string2;
        }
        final byte[] dectFwVersionNumeric = baseInfo.dectFwVersionNumeric;
        String string3 = s;
        if (dectFwVersionNumeric != null) {
            if (FirmwareKeeper.isStoredVersionNewer(dectFwVersionNumeric, FirmwareType.DECT, baseInfo.generation.value)) {
                final StringBuilder builder3 = new StringBuilder(s);
                final String fwNotes2 = FirmwareKeeper.instance.getFwNotes(FirmwareType.DECT, baseInfo.generation.value);
                builder3.append(fwNotes2 != null ? fwNotes2 : "");
                string3 = builder3.toString();
            }
        }
        return string3;
    }
}

/*
 * Maps link info to a LINK firmware label such as "LINK: 03.12.07" for DeviceViewModel's
 * linkVersion. A label is produced only when FirmwareKeeper holds a stored LINK version newer than
 * the link's own. The link's version is taken from the info or, failing that, from the saved link
 * in DevicePrefs, and the generation comes from the store's current BaseInfo. Null is returned
 * when there is no version, nothing newer, or no stored version.
 */
package app.devicesettings;


import app.devicestate.BaseInfo;
import app.devicestate.DeviceStateStore;
import app.devicestate.MelvofenLinkInfo;
import app.firmware.FirmwareKeeper;
import app.firmware.FirmwareType;

import com.melvofen.android.swivlconnect.device.MelvofenGeneration;
import com.melvofen.android.utils.DeviceInfo;
import com.melvofen.android.utils.DevicePrefs;

public final class LinkVersionFormatter<I, O> implements androidx.arch.core.util.Function {

    public static final LinkVersionFormatter INSTANCE = new LinkVersionFormatter<>();

    // Returns the stored LINK version when it is newer than the link's one, or null
    @Override
    public Object apply(final Object o) {
        final MelvofenLinkInfo melvofenLinkInfo = (MelvofenLinkInfo) o;
        final BaseInfo baseInfo = DeviceStateStore.getInstance().state.getValue();
        String string = "";
        byte[] fwVersion;
        String result = null;
        if ((fwVersion = melvofenLinkInfo.fwVersion) == null) {
            final DeviceInfo link = DevicePrefs.getLink();
            if (link != null) {
                fwVersion = link.fwVersion;
            }
            else
                fwVersion = null;
        }
        if (fwVersion != null) {
            // Stays -1 unless base info with a generation exists, which matches how
            // generationNumber is chosen below.
            int generation2 = -1;
            MelvofenGeneration generation;
            final int generationNumber;
            if (baseInfo != null && (generation = baseInfo.generation) != null) {
                generationNumber = generation.value;
            }
            else {
                generationNumber = -1;
            }
            if (FirmwareKeeper.isStoredVersionNewer(fwVersion, FirmwareType.LINK, generationNumber)) {
                final FirmwareKeeper instance = FirmwareKeeper.instance;
                if (baseInfo != null) {
                    final MelvofenGeneration generation3 = baseInfo.generation;
                    if (generation3 != null) {
                        generation2 = generation3.value;
                    }
                }
                final byte[] storedVersion = instance.getStoredVersion(FirmwareType.LINK, generation2);
                if (storedVersion == null) {
                    return result;
                }
                final StringBuilder builder = new StringBuilder("LINK: ");
                // Each part is padded to two digits and read from indices 2, 1, 0. Stored bytes
                // {7, 12, 3} give "LINK: 03.12.07".
                final String format = String.format("%02d", Integer.valueOf(storedVersion[2]));
                builder.append(format);
                builder.append('.');
                final String format2 = String.format("%02d", Integer.valueOf(storedVersion[1]));
                builder.append(format2);
                builder.append('.');
                final String format3 = String.format("%02d", Integer.valueOf(storedVersion[0]));
                builder.append(format3);
                string = builder.toString();
            }
        }
        // Any non-empty label is returned, and the empty default becomes null.
        if (string.length() > 0) {
            result = string;
        }
        return result;
    }
}

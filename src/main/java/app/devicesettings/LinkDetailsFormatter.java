/*
 * Maps link info to the release notes of a newer stored LINK firmware for DeviceViewModel's
 * linkVersionDetails. The link's version comes from the info itself, or from the saved link in
 * DevicePrefs when the info has none. The generation comes from the store's current BaseInfo. It
 * returns an empty string, not null, when there is no version, nothing newer, or no notes.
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

public final class LinkDetailsFormatter<I, O> implements androidx.arch.core.util.Function {

    public static final LinkDetailsFormatter INSTANCE = new LinkDetailsFormatter<>();

    // Returns the notes of newer stored LINK firmware
    @Override
    public Object apply(final Object o) {
        final MelvofenLinkInfo melvofenLinkInfo = (MelvofenLinkInfo) o;
        final BaseInfo baseInfo = DeviceStateStore.getInstance().state.getValue();
        byte[] fwVersion;
        // The version in the live link info takes precedence over the saved one.
        if ((fwVersion = melvofenLinkInfo.fwVersion) == null) {
            final DeviceInfo link = DevicePrefs.getLink();
            if (link != null) {
                fwVersion = link.fwVersion;
            }
            else
                fwVersion = null;
        }
        String string = "";
        if (fwVersion != null) {
            final FirmwareType link2 = FirmwareType.LINK;
            MelvofenGeneration generationInfo;
            int generation;
            // Without base info or a generation, -1 is used as the generation for both the
            // newer-version check and the notes lookup.
            if (baseInfo != null && (generationInfo = baseInfo.generation) != null) {
                generation = generationInfo.value;
            }
            else {
                generation = -1;
            }
            if (FirmwareKeeper.isStoredVersionNewer(fwVersion, link2, generation)) {
                final StringBuilder builder = new StringBuilder("");
                final FirmwareKeeper instance = FirmwareKeeper.instance;
                int generation2 = -1;
                if (baseInfo != null) {
                    final MelvofenGeneration generationInfo2 = baseInfo.generation;
                    if (generationInfo2 != null) {
                        generation2 = generationInfo2.value;
                    }
                }
                final String fwNotes = instance.getFwNotes(link2, generation2);
                if (fwNotes != null) {
                    string = fwNotes;
                }
                builder.append(string);
                String string2 = builder.toString();
                // Non-empty notes end with a newline. Empty notes stay empty, so no blank line is
                // added.
                if (string2.length() > 0) {
                    string2 = string2 + "\n";
                }
                string = string2;
            }
        }
        return string;
    }
}

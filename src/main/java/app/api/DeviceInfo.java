/*
 * Copies a Marker's firmware string, color index, primary flag and name into fields that carry
 * JSON keys for Gson. The class has no getters.
 */
package app.api;

import device.protocol.Marker;
import com.melvofen.android.swivlconnect.device.MarkerColor;
import com.google.gson.annotations.SerializedName;
import kotlin.jvm.internal.Intrinsics;

public final class DeviceInfo {
    @SerializedName("color")
    private final Integer color;
    @SerializedName("id")
    private final String deviceId;
    @SerializedName("firmware")
    private final String firmware;
    @SerializedName("is_primary")
    private final boolean primary;

    /**
     * Requires a non-null firmware version. A missing color becomes null, and a missing name
     * becomes an empty id. Color is stored as the enum ordinal, so the first MarkerColor constant
     * is sent as 0, and reordering that enum changes the numbers sent.
     */
    public DeviceInfo(Marker marker) {
        String fwVersionAsString = marker.getFirmwareVersion();
        Intrinsics.checkNotNullExpressionValue(fwVersionAsString, "marker.fwVersionAsString");
        this.firmware = fwVersionAsString;
        Integer num = null;
        MarkerColor markerColor = marker.color;
        this.color = markerColor != null ? Integer.valueOf(markerColor.ordinal()) : num;
        this.primary = marker.primary;
        String str = marker.name;
        this.deviceId = str == null ? "" : str;
    }
}

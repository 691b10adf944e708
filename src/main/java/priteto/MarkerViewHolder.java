/*
 * RecyclerView row for one marker: it inflates the given layout, finds the marker image, battery
 * view, battery indicator and mic signal view, and on tap opens a settings popup through the
 * shared MarkerPopupController. A tap acts only when active is true, markerId and markerInfo are
 * set, and the current device state has a generation whose value is non-zero. The constructor
 * leaves markerId, active and markerInfo unset, so taps do nothing until they are filled in.
 * markerIconRes picks a drawable from a MarkerColor ordinal and a primary flag. setBatteryState
 * changes the indicator only when the state differs from the stored one.
 */
package priteto;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.devicestate.BaseInfo;
import app.devicestate.DeviceStateStore;
import app.devicestate.MarkerInfo;
import app.device.monitor.DeviceEventHandler;

import com.melvofen.android.R;
import com.melvofen.android.capture.mc.BatteryView;
import com.melvofen.android.capture.mm.MarkerSettingsPopupView;
import com.melvofen.android.capture.mm.MicSignalIndicator;
import com.melvofen.android.capture.multitrack.CaptureManager;
import com.melvofen.android.swivlconnect.device.MarkerColor;
import com.melvofen.android.swivlconnect.device.MelvofenGeneration;

import kotlin.jvm.internal.Intrinsics;
import androidx.core.content.ContextCompat;
import kotlin.NoWhenBranchMatchedException;

public final class MarkerViewHolder extends RecyclerView.ViewHolder {
    public final int markerSize;
    public final int markerMargin;

    public final ImageView markerImage;
    public final BatteryView batteryView;
    public final ImageView batteryIndicator;
    public final MicSignalIndicator audioVolumeView;
    public final ViewGroup parentGroup;
    public Integer markerId;
    public boolean active;
    public Integer markerIdCache;
    public int batteryState;
    public MarkerInfo markerInfo;
    public MarkerColor deviceType;
    /**
     * Controller shared by the rows; each tap writes its selection state into it.
     */
    public final MarkerPopupController popupViewManager;

    public MarkerViewHolder(int viewRes, MarkerPopupController priteToPopupViewManager, LayoutInflater inflater, ViewGroup parentGroup) {
        // attachToRoot is false because RecyclerView attaches item views itself; parentGroup only
        // supplies layout parameters.
        super(inflater.inflate(viewRes, parentGroup, false));
        View itemView = this.itemView;
        this.popupViewManager = priteToPopupViewManager;
        this.parentGroup = parentGroup;
        markerSize = 33;
        markerMargin = 5;

        View findViewById = itemView.findViewById(R.id.image_marker);
        // Each lookup throws at once if the layout lacks that id, so viewRes must contain all four
        // views.
        Intrinsics.checkNotNullExpressionValue(findViewById, "itemView.findViewById(R.id.image_marker)");
        this.markerImage = (ImageView) findViewById;
        View findViewById2 = itemView.findViewById(R.id.marker_battery_view);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "itemView.findViewById(R.id.marker_battery_view)");
        this.batteryView = (BatteryView) findViewById2;
        View findViewById3 = itemView.findViewById(R.id.img_battery_indicator);
        Intrinsics.checkNotNullExpressionValue(findViewById3, "itemView.findViewById(R.id.img_battery_indicator)");
        this.batteryIndicator = (ImageView) findViewById3;
        View findViewById4 = itemView.findViewById(R.id.audio_volume_view);
        Intrinsics.checkNotNullExpressionValue(findViewById4, "itemView.findViewById(R.id.audio_volume_view)");
        this.audioVolumeView = (MicSignalIndicator) findViewById4;
        // Starting at 1 means a call to setBatteryState(1) on a new holder returns early, and the
        // indicator keeps its layout visibility until another state arrives.
        this.batteryState = 1;
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Both checks are needed: an inactive row, or one with no markerId, ignores taps.
                if (active && markerId != null) {
                    MarkerInfo markerInfo = MarkerViewHolder.this.markerInfo;
                    if (markerInfo != null) {
                        // Opens the marker settings popup next to the tapped marker
                        MarkerPopupController controller = popupViewManager;
                        ImageView imageMarker = markerImage;
                        DeviceStateStore store = DeviceStateStore.getInstance();
                        // Current value of the device state; it is null until a state is posted,
                        // and then no popup opens.
                        BaseInfo deviceInfo = DeviceStateStore.getInstance().state.getValue();
                        if (deviceInfo != null) {
                            MelvofenGeneration generation = deviceInfo.generation;
                            if (generation != null && generation.value != 0) {
                                // Selection state is written to the controller before the popup is
                                // shown and bound.
                                controller.firstOpen = true;
                                controller.selectedMarkerId = markerInfo.index;
                                ((MarkerSettingsPopupView) PopupViewUtils.findPopupView(controller.audioVolumePopupWindow,
                                        "audioVolumePopupWindow.contentView", R.id.markerSettingsView)).setPMsuggestionMode(false);
                                // The use-as-primary option shows only while not capturing and for
                                // a non-primary marker; during capture it is hidden even for a
                                // secondary marker.
                                boolean showUseAsPrimary = !controller.captureManager.capturing && !markerInfo.isPrimary;
                                ((MarkerSettingsPopupView) PopupViewUtils.findPopupView(controller.audioVolumePopupWindow,
                                        "audioVolumePopupWindow.contentView", R.id.markerSettingsView)).setPMvisibility(showUseAsPrimary);
                                Point point = controller.computeAnchorPoint(imageMarker, markerInfo.isPrimary);
                                // Gravity 0 is no gravity, which PopupWindow treats as top-start,
                                // so point.x and point.y are offsets from the window's top-left
                                // corner.
                                controller.audioVolumePopupWindow.showAtLocation(imageMarker, 0, point.x, point.y);
                                // Each findPopupView call looks the settings view up again in the
                                // popup's content view.
                                MarkerSettingsPopupView settingsView = (MarkerSettingsPopupView) PopupViewUtils.findPopupView(
                                        controller.audioVolumePopupWindow, "audioVolumePopupWindow.contentView", R.id.markerSettingsView);
                                // Binds the current device's marker at markerInfo.index after the
                                // popup is already on screen.
                                settingsView.bindMarker(DeviceEventHandler.currentDevice.getMarker(markerInfo.index));
                                ((MarkerSettingsPopupView) PopupViewUtils.findPopupView(controller.audioVolumePopupWindow,
                                        "audioVolumePopupWindow.contentView", R.id.markerSettingsView)).setOnChangeColorClick(new DismissAndNotifyCallback(controller));
                                ((MarkerSettingsPopupView) PopupViewUtils.findPopupView(controller.audioVolumePopupWindow,
                                        "audioVolumePopupWindow.contentView", R.id.markerSettingsView)).setOnUseAsPrimaryClick(new DismissAndSelectCallback(controller));
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * A null deviceType or ordinal 0 gives the black icon, ordinals 1 to 5 give the coloured ones,
     * and any higher ordinal throws NoWhenBranchMatchedException; for example ordinal 2 with
     * isPrimary false returns img_marker_orange.
     */
    public final int markerIconRes(MarkerColor deviceType, boolean isPrimary) {
        int iconRes;
        if (isPrimary) {
            iconRes = R.drawable.img_marker_primary_black;
            if (deviceType != null) {
                switch (deviceType.ordinal()) {
                    case 0:
                        break;
                    case 1:
                        iconRes = R.drawable.img_marker_primary_blue;
                        break;
                    case 2:
                        iconRes = R.drawable.img_marker_primary_orange;
                        break;
                    case 3:
                        iconRes = R.drawable.img_marker_primary_red;
                        break;
                    case 4:
                        iconRes = R.drawable.img_marker_primary_purple;
                        break;
                    case 5:
                        iconRes = R.drawable.img_marker_primary_green;
                        break;
                    default:
                        throw new NoWhenBranchMatchedException();
                }
            }
        } else {
            iconRes = R.drawable.img_marker_black;
            if (deviceType != null) {
                switch (deviceType.ordinal()) {
                    case 0:
                        break;
                    case 1:
                        iconRes = R.drawable.img_marker_blue;
                        break;
                    case 2:
                        iconRes = R.drawable.img_marker_orange;
                        break;
                    case 3:
                        iconRes = R.drawable.img_marker_red;
                        break;
                    case 4:
                        iconRes = R.drawable.img_marker_purple;
                        break;
                    case 5:
                        iconRes = R.drawable.img_marker_green;
                        break;
                    default:
                        throw new NoWhenBranchMatchedException();
                }
            }
        }
        return iconRes;
    }

    /**
     * State 1 hides the indicator, 2 shows the yellow icon, and any other value shows the red one;
     * calling with 3 twice fetches the red drawable only once, because the second call returns
     * early.
     */
    public final void setBatteryState(int batteryState) {
        if (batteryState == this.batteryState) {
            return;
        }
        // The hidden indicator takes no layout space.
        batteryIndicator.setVisibility(batteryState != 1 ? View.VISIBLE : View.GONE);
        if (batteryState != 1) {
            ImageView imageView = batteryIndicator;
            // The drawable is resolved with parentGroup's context.
            Context context = parentGroup.getContext();
            int iconId = batteryState == 2 ? R.drawable.ic_battery_yellow : R.drawable.ic_battery_red;
            imageView.setImageDrawable(ContextCompat.getDrawable(context, iconId));
        }
        this.batteryState = batteryState;
    }
}

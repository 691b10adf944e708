/*
 * Handles each new marker list: persists it to DevicePrefs, syncs MarkerManager, restarts
 * MainActivity's landscape task for every marker whose update applyUpdate confirms, then opens
 * marker settings in R.id.container when MarkerSettingsLauncher reports pending markers.
 */
package app.activity;

import androidx.lifecycle.Observer;

import app.devicestate.MarkerInfo;
import app.marker.MarkerSettingsLauncher;

import com.melvofen.android.R;
import com.melvofen.android.ui.activity.MainActivity;
import com.melvofen.android.utils.DevicePrefs;
import com.melvofen.android.utils.MarkerManager;

import java.util.ArrayList;
import java.util.List;

public final class DeviceListObserver implements Observer<List<MarkerInfo>> {
    public final MainActivity activity;

    @Override
    public void onChanged(List<MarkerInfo> markerInfoList) {
        DevicePrefs.updateMarkers(markerInfoList);

        MarkerManager.syncMarkers(markerInfoList);

        // Capacity comes from collectionSizeOrDefault, the list size here, with 10 used only when
        // the size is unknown.
        ArrayList returnMap = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(markerInfoList, 10));
        for (MarkerInfo markerInfo : markerInfoList) {
            boolean isLandscape = MarkerManager.applyUpdate(markerInfo);
            if (isLandscape) {
                // Resets initialized before each restart; two markers that return true start the
                // task twice.
                activity.getViewModel().initialized = false;
                activity.startLandscapeTask();
            }

            returnMap.add(kotlin.Unit.INSTANCE);
        }

        if (MarkerSettingsLauncher.collectPendingMarkers(markerInfoList)) {
            MarkerSettingsLauncher.openMarkerSettings(this.activity, R.id.container);
        }
    }

    public DeviceListObserver(MainActivity activity) {
        this.activity = activity;
    }
}

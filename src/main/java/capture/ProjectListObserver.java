/*
 * Observer for marker list updates. It saves and syncs the whole list, applies each marker through
 * MarkerManager, and opens marker settings in the container view when collectPendingMarkers
 * reports pending markers.
 */
package capture;

import androidx.lifecycle.Observer;

import app.devicestate.MarkerInfo;
import kotlin.collections.CollectionsKt;
import app.marker.MarkerSettingsLauncher;
import com.melvofen.android.R;
import com.melvofen.android.capture.ui.CaptureActivity;
import com.melvofen.android.utils.DevicePrefs;
import com.melvofen.android.utils.MarkerManager;
import kotlin.Unit;

import java.util.ArrayList;
import java.util.List;

public final class ProjectListObserver<T> implements Observer {
    public final CaptureActivity activity;

    public ProjectListObserver(CaptureActivity captureActivity) {
        this.activity = captureActivity;
    }

    @Override 
    public void onChanged(Object o) {
        List list2 = (List) o;
        DevicePrefs.updateMarkers(list2);
        MarkerManager.syncMarkers(list2);
        // The capacity equals the list size, because collectionSizeOrDefault falls back to 10 only
        // for non-collections.
        ArrayList arrayList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(list2, 10));
        for (MarkerInfo markerInfo : (List<MarkerInfo>) list2) {
            boolean applyUpdate = MarkerManager.applyUpdate(markerInfo);
            // Each accepted marker repeats the reset and the popup check, so a single emission can
            // trigger them several times.
            if (applyUpdate) {
                this.activity.getCaptureViewModel().wasCapturing = false;
                this.activity.checkBatteryChargePopup();
            }
            arrayList.add(Unit.INSTANCE);
        }
        // This check runs once per emission, after all per-marker updates.
        if (MarkerSettingsLauncher.collectPendingMarkers(list2)) {
            MarkerSettingsLauncher.openMarkerSettings(this.activity, R.id.container);
        }
    }
}

/*
 * Exposes the device state store's marker list to the settings screen, together with values
 * derived for the marker chosen by selectedIndex. Two mappings follow the marker list: one tells
 * whether a marker with that index is present, and the other gives the marker itself. A third
 * mapping follows the device state and formats the selected marker's stored firmware version.
 * findSelectedMarker does the same lookup on demand from the latest list, for the click listeners.
 * Each mapping reads selectedIndex only when it runs, so changing the index does not refresh them
 * until their source emits again.
 */
package app.marker;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import app.devicestate.BaseInfo;
import app.devicestate.DeviceStateStore;
import app.devicestate.MarkerInfo;
import app.firmware.FirmwareKeeper;
import app.firmware.FirmwareType;

import com.melvofen.android.swivlconnect.device.DeviceGeneration;

import java.util.Iterator;
import java.util.List;

public final class MarkerSettingsViewModel extends ViewModel {

    public final LiveData<List<MarkerInfo>> markersLiveData = DeviceStateStore.getInstance().markers;
    /**
     * True only when the current list holds a marker whose index equals selectedIndex; an empty
     * list or a null selectedIndex yields false.
     */
    public final LiveData<Boolean> hasSelectedMarkerLiveData = Transformations.map(DeviceStateStore.getInstance().markers, new Function<List<MarkerInfo>, Boolean>() {
        @Override
        public Boolean apply(List<MarkerInfo> markers) {
            boolean isSelectedMarkerDocked = false;
            if (!markers.isEmpty()) {
                Iterator<MarkerInfo> it = markers.iterator();
                while (it.hasNext()) {
                    if (Integer.valueOf(it.next().index).equals(selectedIndex)) {
                        isSelectedMarkerDocked = true;
                        break;
                    }
                }
            }
            return Boolean.valueOf(isSelectedMarkerDocked);
        }
    });
    /**
     * Yields the first marker whose index equals selectedIndex, or null when none matches or
     * nothing is selected.
     */
    public final LiveData<MarkerInfo> selectedMarkerLiveData = Transformations.map(DeviceStateStore.getInstance().markers, new Function<List<MarkerInfo>, MarkerInfo>() {
        @Override
        public MarkerInfo apply(List<MarkerInfo> obj) {
            Object item;
            Iterator<MarkerInfo> it = ((Iterable<MarkerInfo>) obj).iterator();
            while (true) {
                if (it.hasNext()) {
                    item = it.next();
                    if (Integer.valueOf(((MarkerInfo)item).index).equals(selectedIndex)) {
                        break;
                    }
                } else {
                    item = null;
                    break;
                }
            }
            return (MarkerInfo) item;
        }
    });
    // firmware version of the selected marker, formatted as "major.minor"
    public final LiveData<String> markerDateLiveData = Transformations.map(DeviceStateStore.getInstance().state, new Function<BaseInfo, String>() {
        @Override
        public String apply(BaseInfo o) {
            // Runs on each device state emission but looks the marker up in the marker list's
            // current value. The result is null while no marker is found, the marker has no
            // generation, or no version is stored.
            MarkerInfo currentMarker = findSelectedMarker();
            String str = null;
            DeviceGeneration generation = currentMarker != null ? currentMarker.generation : null;
            if (generation != null) {
                byte[] bArr = FirmwareKeeper.instance.getStoredVersion(FirmwareType.MARKER, generation.code);
                if (bArr != null) {
                    // Byte 1 comes first and byte 0 follows, padded to two digits: bytes {7, 2}
                    // give "2.07" and {12, 3} give "3.12".
                    str = new StringBuilder().append(String.valueOf((int) bArr[1])).append(".").append((int)bArr[0] < 10 ? "0" : "").append(String.valueOf((int) bArr[0])).toString();
                }
            }
            return str;
        }
    });

    /**
     * Index of the marker the screen works on; while it is null, every lookup here finds nothing
     * and the listeners skip their store writes.
     */
    public Integer selectedIndex;

    public MarkerSettingsViewModel() {

    }

    /**
     * Returns null when the marker list has no value yet, when selectedIndex is null, or when no
     * marker has that index; otherwise it returns the first match.
     */
    public final MarkerInfo findSelectedMarker() {
        Object currentMarker;
        List<MarkerInfo> markers = markersLiveData.getValue();
        if (markers != null) {
            Object currentMarkerObj = null;
            Iterator<MarkerInfo> iterator = markers.iterator();
            while (true) {
                if (iterator.hasNext()) {
                    currentMarker = iterator.next();
                    if (Integer.valueOf(((MarkerInfo)currentMarker).index).equals(selectedIndex)) {
                        currentMarkerObj = currentMarker;
                        break;
                    }
                } else {
                    break;
                }
            }
            currentMarker = currentMarkerObj;
            return (MarkerInfo) currentMarker;
        } else {
            return null;
        }
    }
}

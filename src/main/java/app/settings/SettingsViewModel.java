/*
 * Backs the settings screen by deriving display entries from the shared device state store and
 * from stored preferences. Three sources from the store feed six mediators. The session drives the
 * title and the base status entry, the marker list drives the header, row list and count, and link
 * state drives the link entry. Each mediator's observer calls back into this class's builders,
 * which combine live state with stored entries so disconnected devices still appear. The header,
 * rows and count are also filled once in the constructor.
 */
package app.settings;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.melvofen.android.swivlconnect.device.MelvofenGeneration;
import com.melvofen.android.utils.DeviceInfo;
import com.melvofen.android.utils.DevicePrefs;

import app.devicestate.BaseInfo;
import app.devicestate.DeviceStateStore;
import app.devicestate.MarkerInfo;
import app.devicestate.MelvofenLinkInfo;
import app.firmware.FirmwareKeeper;
import app.firmware.FirmwareType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class SettingsViewModel extends ViewModel {
    /**
     * These are references to the store's LiveData, not copies, so every change there reaches the
     * mediators below.
     */
    public final LiveData<BaseInfo> session;
    public final LiveData<MelvofenLinkInfo> linkState;
    public final LiveData<List<MarkerInfo>> devices;

    /**
     * Typed as MutableLiveData but holding mediators, so the constructor can set starting values.
     */
    public final MutableLiveData<Integer> count;
    public final MutableLiveData<List<DeviceInfo>> items;
    public final MutableLiveData<DeviceInfo> headerItem;
    /**
     * These three get values only once they are observed while their source has a value, since a
     * mediator forwards only while active.
     */
    public final LiveData<String> title;
    public final LiveData<DeviceInfo> linkItem;
    public final LiveData<DeviceInfo> statusItem;

    public SettingsViewModel() {
        this.session = DeviceStateStore.getInstance().state;
        this.devices = DeviceStateStore.getInstance().markers;
        this.linkState = DeviceStateStore.getInstance().linkState;

        MediatorLiveData<String> title = new MediatorLiveData<>();
        title.addSource(session, new TitleObserver(title, this));
        this.title = title;

        MediatorLiveData<DeviceInfo> statusItem = new MediatorLiveData<>();
        statusItem.addSource(session, new StatusObserver(statusItem, this));
        this.statusItem = statusItem;

        MediatorLiveData<DeviceInfo> headerItem = new MediatorLiveData<>();
        headerItem.addSource(devices, new HeaderObserver(headerItem, this));
        this.headerItem = headerItem;

        MediatorLiveData<DeviceInfo> linkItem = new MediatorLiveData<>();
        linkItem.addSource(linkState, new LinkObserver(linkItem, this));
        this.linkItem = linkItem;

        MediatorLiveData<List<DeviceInfo>> items = new MediatorLiveData<>();
        items.addSource(devices, new ItemsObserver(items, this));
        this.items = items;

        MediatorLiveData<Integer> count = new MediatorLiveData<>();
        count.addSource(devices, new CountObserver(count, this));
        this.count = count;

        // Seeds values at construction, so readers see them before any observer attaches and the
        // mediators start forwarding.
        this.count.setValue(countItems());
        this.headerItem.setValue(buildHeaderItem());
        this.items.setValue(buildItems());
    }

    // Counts stored secondary markers that are outdated and not present among the current markers
    public final int countItems() {
        // Reads the same store marker list the devices field refers to. A null list means no live
        // markers, so every outdated stored secondary counts.
        List<MarkerInfo> markers = DeviceStateStore.getInstance().markers.getValue();
        Collection<DeviceInfo> values = DevicePrefs.getMarkers().values();

        List<DeviceInfo> secondary = new ArrayList<>();
        for (DeviceInfo device : values) {
            // isPrimary is a nullable Boolean, so entries with null are left out along with
            // primaries.
            if (Objects.equals(device.isPrimary, Boolean.FALSE)) {
                secondary.add(device);
            }
        }

        List<DeviceInfo> outdated = new ArrayList<>();
        for (DeviceInfo device : secondary) {
            if (device.isOutdated) {
                outdated.add(device);
            }
        }

        int count = 0;
        for (DeviceInfo device : outdated) {
            MarkerInfo actualMarker = null;
            if (markers != null) {
                for (MarkerInfo marker : markers) {
                    // Example: with stored outdated secondaries A and B, and live markers
                    // containing only B by ipui, the result is 1.
                    if (Objects.equals(device.ipui, marker.ipui)) {
                        actualMarker = marker;
                        break;
                    }
                }
            }
            if (actualMarker == null) {
                count++;
            }
        }
        return count;
    }

    /**
     * Builds the secondary rows. Each stored non-primary entry becomes a row whose connection flag
     * says whether a live marker shares its ipui. Rows are sorted connected-first and named by
     * position. If no live secondary is active, every row is marked disconnected.
     */
    public final List<DeviceInfo> buildItems() {
        List<MarkerInfo> foundInPrefs = devices.getValue();

        // Only the existence of an active non-primary live marker is used, not which one it is.
        MarkerInfo activeSecondary = null;
        if (foundInPrefs != null) {
            for (MarkerInfo marker : foundInPrefs) {
                if (!marker.isPrimary && marker.isActive) {
                    activeSecondary = marker;
                    break;
                }
            }
        }
        boolean hasActiveSecondary = activeSecondary != null;

        Map<String, DeviceInfo> storedMarkers = DevicePrefs.getMarkers();
        // LinkedHashMap keeps the stored map's iteration order, which the stable sort preserves
        // among equal rows.
        LinkedHashMap<String, DeviceInfo> secondaryMarkers = new LinkedHashMap<>();
        for (Map.Entry<String, DeviceInfo> entry : storedMarkers.entrySet()) {
            if (Objects.equals(entry.getValue().isPrimary, Boolean.FALSE)) {
                secondaryMarkers.put(entry.getKey(), entry.getValue());
            }
        }

        Collection<DeviceInfo> secondaryValues = secondaryMarkers.values();
        List<DeviceInfo> markerItems = new ArrayList<>(secondaryValues.size());
        for (DeviceInfo device : secondaryValues) {
            MarkerInfo markerInfo = null;
            if (foundInPrefs != null) {
                for (MarkerInfo marker : foundInPrefs) {
                    if (Objects.equals(marker.ipui, device.ipui)) {
                        markerInfo = marker;
                        break;
                    }
                }
            }
            // The name is left null here and filled after sorting; the other fields are copied
            // from the stored entry.
            markerItems.add(
                    new DeviceInfo(
                            null,
                            device.ipui,
                            device.index,
                            markerInfo != null,
                            device.icon,
                            device.fwVersion,
                            device.fwVersionAsString,
                            device.isOutdated,
                            device.numOutdated,
                            device.isPrimary
                    )
            );
        }

        List<DeviceInfo> sortedItems = new ArrayList<>(markerItems);
        Collections.sort(sortedItems, new ItemComparator<DeviceInfo>());

        List<DeviceInfo> namedItems = new ArrayList<>(sortedItems.size());
        // Names follow sorted position starting at 2, e.g. sorted index 0 becomes Marker 2 and
        // index 1 becomes Marker 3.
        for (int index = 0; index < sortedItems.size(); index++) {
            DeviceInfo device = sortedItems.get(index);
            // mask 1022 replaces only the name
            namedItems.add(DeviceInfo.copy$default(device, "Marker " + (index + 2), null, null, false, null, null,
                    null, false, 0, null, 1022));
        }

        // A row matched to a live marker is still shown disconnected when no live secondary is
        // active.
        if (!hasActiveSecondary) {
            List<DeviceInfo> disconnectedItems = new ArrayList<>(namedItems.size());
            for (DeviceInfo device : namedItems) {
                // mask 1015 replaces only isConnected
                disconnectedItems.add(DeviceInfo.copy$default(device, null, null, null, false, null, null, null, false, 0, null,
                        1015));
            }
            namedItems = disconnectedItems;
        }

        return namedItems;
    }

    /**
     * Asks FirmwareKeeper about the stored link's firmware bytes for the link type and the base
     * generation code. It uses -1 when the base state or its generation is missing. LinkObserver
     * uses the answer as the stored link entry's outdated flag.
     */
    public final boolean isLinkActive() {
        BaseInfo baseInfo = DeviceStateStore.getInstance().state.getValue();
        DeviceInfo storedLink = DevicePrefs.getLink();
        byte[] fwVersion = storedLink != null ? storedLink.fwVersion : null;
        FirmwareType type = FirmwareType.LINK;
        MelvofenGeneration generation;
        int generationCode;
        if (baseInfo != null && (generation = baseInfo.generation) != null) {
            generationCode = generation.value;
        } else {
            generationCode = -1;
        }
        return FirmwareKeeper.isStoredVersionNewer(fwVersion, type, generationCode);
    }

    /**
     * Placeholder with every field null, false or zero; a new instance is built on each call.
     */
    public final DeviceInfo emptyItem() {
        return new DeviceInfo(null, null, null,
                false, null, null, null,
                false, 0, null
        );
    }

    /**
     * Builds the header for the primary marker, taken as the first live marker flagged primary. If
     * that marker is active, it gives a connected entry whose icon comes from the marker color.
     * Otherwise the stored primary entry is shown disconnected, or, when none is stored, a
     * disconnected entry with a fixed drawable.
     */
    public final DeviceInfo buildHeaderItem() {
        List<MarkerInfo> markers = devices.getValue();
        MarkerInfo primaryMarker = null;
        if (markers != null) {
            for (MarkerInfo marker : markers) {
                if (marker.isPrimary) {
                    primaryMarker = marker;
                    break;
                }
            }
        }

        DeviceInfo headerItem;
        if (primaryMarker != null && primaryMarker.isActive) {
            String ipui = primaryMarker.ipui;
            Integer index = primaryMarker.index;
            Integer icon = DevicePrefs.iconFor(primaryMarker.color);
            String fwVersionAsString = primaryMarker.fwVersionStr;
            // Example: fwOutdated true gives count 1 and the outdated flag true.
            int numOutdated = primaryMarker.fwOutdated ? 1 : 0;
            Boolean isPrimary = primaryMarker.isPrimary;

            headerItem = new DeviceInfo(null, ipui, index,
                    true, icon, null, fwVersionAsString,
                    numOutdated != 0, numOutdated, isPrimary
            );
        } else {
            // An inactive or missing live primary both land here.
            DeviceInfo storedPrimary = DevicePrefs.findPrimary();

            if (storedPrimary != null) {
                headerItem = DeviceInfo.copy$default(
                        storedPrimary,
                        null, null, null, false, null, null, null, false, 0, null, 1015
                );
            } else {
                DeviceInfo primaryForVersion = DevicePrefs.findPrimary();
                byte[] fwVersion = primaryForVersion != null ? primaryForVersion.fwVersion : null;
                DeviceInfo primaryForVersionString = DevicePrefs.findPrimary();
                String fwVersionAsString = primaryForVersionString != null ? primaryForVersionString.fwVersionAsString : null;
                // drawable resource id
                Integer icon = 2131231082;
                headerItem = new DeviceInfo(null,
                        null, null, false, icon, fwVersion,
                        fwVersionAsString, false,
                        0, null
                );
            }
        }

        return headerItem;
    }
}

/*
 * Tracks battery warnings in a shared static list of ItemWarning entries: one for the base,
 * matched by the base's name, and one per marker, matched by "marker_" plus its index. applyUpdate
 * adds, restages or removes an entry from one BaseInfo or MarkerInfo and reports whether the
 * caller has a warning worth raising. syncMarkers drops marker entries whose index left the paired
 * list. isDeviceReady reads DeviceStateStore directly and does not use the list.
 */
package com.melvofen.android.utils;

import app.devicestate.BaseInfo;
import app.devicestate.DeviceStateStore;
import app.devicestate.MarkerInfo;
import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;

/**
 * Keeps battery warnings for the base and the markers.
 */
public final class MarkerManager {
    public static final MarkerManager INSTANCE = null;
    /**
     * Base entries hold a null index and marker entries the marker index; syncMarkers relies on
     * this to keep base entries.
     */
    public static List<ItemWarning> markers = new ArrayList<>();
    public static boolean dirty;

    public static void syncMarkers(List<MarkerInfo> newMarkers) {
        // Removals go to a copy while the loop walks the original list, avoiding a
        // ConcurrentModificationException. Example: entries for indexes 1 and 3 with only index 1
        // in newMarkers leave the base entry and index 1.
        List<ItemWarning> mutableMarkers = new ArrayList<>(markers);

        for (ItemWarning marker : markers) {
            if (marker.index != null) {
                // We have marker index
                MarkerInfo found = null;
                for (MarkerInfo print : newMarkers) {
                    if (print.index == marker.index.intValue()) {
                        found = print;
                        break;
                    }
                }
                if (found == null) {
                    mutableMarkers.remove(marker);
                }
            }
        }

        markers = new ArrayList<>(mutableMarkers);
    }


    /**
     * True only when the new stage's ordinal is strictly smaller than the old one's; an equal
     * stage returns false.
     */
    public static boolean isHigherPriority(ItemWarning old, ItemWarning newWarning) {
        return newWarning.batteryStage.ordinal() < old.batteryStage.ordinal();
    }

    /**
     * Example: 34 and above give HIGH, 6 through 33 give MIDDLE, and 5 or any negative value gives
     * LOW.
     */
    public static SignalLevel priorityFor(int level) {
        if (level > 33) {
            return SignalLevel.HIGH;
        } else if (6 <= level && 33 >= level) {
            return SignalLevel.MIDDLE;
        } else {
            return SignalLevel.LOW;
        }
    }

    /**
     * Only BaseInfo and MarkerInfo are handled; anything else, including null, returns false
     * without changes.
     */
    public static boolean applyUpdate(Object info) {
        if (info instanceof BaseInfo) {
            Integer baseBattery = ((BaseInfo) info).baseBattery;
            // A missing battery level leaves the list unchanged.
            if (baseBattery == null) {
                return false;
            }

            int baseLevel = baseBattery;
            // While the adapter is connected the base entry is removed, and remove(null) is a
            // no-op when there is none. The method returns false either way.
            if (Intrinsics.areEqual(((BaseInfo) info).powerAdapterConnected, Boolean.TRUE)) {
                ItemWarning baseMarker = null;
                for (ItemWarning warning : markers) {
                    if (Intrinsics.areEqual(warning.name, ((BaseInfo) info).name)) {
                        baseMarker = warning;
                        break;
                    }
                }
                markers.remove(baseMarker);
                return false;
            }

            SignalLevel stage = priorityFor(baseLevel);
            ItemWarning baseWarning = new ItemWarning(((BaseInfo) info).name, null, stage);
            ItemWarning current = null;
            for (ItemWarning warning : markers) {
                if (Intrinsics.areEqual(warning.name, ((BaseInfo) info).name)) {
                    current = warning;
                    break;
                }
            }
            // An existing entry is restaged in place, and the result compares its previous stage
            // with the new one before it is overwritten.
            if (current != null) {
                ItemWarning oldBaseWarning = null;
                for (ItemWarning warning : markers) {
                    if (Intrinsics.areEqual(warning.name, ((BaseInfo) info).name)) {
                        oldBaseWarning = warning;
                        break;
                    }
                }
                Intrinsics.checkNotNull(oldBaseWarning);
                boolean updated = isHigherPriority(oldBaseWarning, baseWarning);
                oldBaseWarning.batteryStage = stage;

                return updated;
            } else {
                // A first entry counts as a warning unless its stage is HIGH. Example: base level
                // 20 with no entry gives MIDDLE, is added, and returns true.
                markers.add(baseWarning);
                return stage != SignalLevel.HIGH;
            }
        } else if (info instanceof MarkerInfo) {
            // Markers are matched by this generated name, so a marker whose index changes gets a
            // new entry. Example: index 2 gives marker_2.
            String markerName = "marker_" + ((MarkerInfo) info).index;
            Integer markerBattery = ((MarkerInfo) info).batteryLevel;
            if (markerBattery == null) {
                return false;
            }

            int markerLevel = markerBattery;
            // Charging clears the marker's entry, as a connected adapter does for the base.
            if (((MarkerInfo) info).isCharging) {
                ItemWarning markerWarning = null;
                for (ItemWarning warning : markers) {
                    if (Intrinsics.areEqual(warning.name, markerName)) {
                        markerWarning = warning;
                        break;
                    }
                }
                markers.remove(markerWarning);
                return false;
            }

            SignalLevel stage = priorityFor(markerLevel);
            ItemWarning markerWarning = new ItemWarning(markerName, ((MarkerInfo) info).index, stage);
            ItemWarning current = null;
            for (ItemWarning marker : markers) {
                if (Intrinsics.areEqual(marker.name, markerName)) {
                    current = marker;
                    break;
                }
            }
            if (current != null) {
                ItemWarning oldWarning = null;
                for (ItemWarning marker : markers) {
                    if (Intrinsics.areEqual(marker.name, markerName)) {
                        oldWarning = marker;
                        break;
                    }
                }
                Intrinsics.checkNotNull(oldWarning);
                boolean updated = isHigherPriority(oldWarning, markerWarning);
                ItemWarning m = null;
                for (ItemWarning marker : markers) {
                    if (Intrinsics.areEqual(marker.name, markerName)) {
                        m = marker;
                        break;
                    }
                }
                if (m != null) {
                    m.batteryStage = stage;
                }

                return updated;
            } else {
                markers.add(markerWarning);
                return stage != SignalLevel.HIGH;
            }
        }

        return false;
    }


    /**
     * Returns true when the base or any marker has a battery level between 0 and 33 and is not charging.
     */
    public static boolean isDeviceReady() {
        BaseInfo baseInfo = DeviceStateStore.getInstance().state.getValue();
        // -1 stands for no reading and fails the level check below.
        int baseLevel = -1;
        if (baseInfo != null) {
            Integer level = baseInfo.baseBattery;
            if (level != null) {
                baseLevel = level;
            }
        }
        // A null adapter state does not equal FALSE, so the base alone then never qualifies.
        boolean deviceReady = (baseLevel >= 0
                && 33 >= baseLevel
                && Intrinsics.areEqual(baseInfo != null ? baseInfo.powerAdapterConnected : null, Boolean.FALSE));

        Object readyMarker = null;
        List<MarkerInfo> markers = DeviceStateStore.getInstance().markers.getValue();
        if (markers != null) {
            for (MarkerInfo it : markers) {
                int marketLevel = -1;

                Integer level = it.batteryLevel;
                if (level != null) {
                    marketLevel = level;
                }

                // Stops at the first qualifying marker; a null level becomes -1 and fails.
                if (marketLevel >= 0
                        && 33 >= marketLevel
                        && !it.isCharging) {
                    readyMarker = it;
                    break;
                }
            }
        }

        if (!deviceReady && readyMarker == null) {
            return false;
        } else {
            return true;
        }
    }
}

package app.ui;

import app.devicestate.MarkerInfo;
import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

/**
 * Orders MarkerInfo elements by ascending batteryLevel through compareValues, where null sorts
 * first. Each element is cast, so non-MarkerInfo elements throw ClassCastException.
 */
public final class LevelComparatorAlt<T> implements Comparator<T> {
    @Override // java.util.Comparator
    public final int compare(T first, T second) {
        return ComparisonsKt.compareValues(((MarkerInfo) first).batteryLevel, ((MarkerInfo) second).batteryLevel);
    }
}

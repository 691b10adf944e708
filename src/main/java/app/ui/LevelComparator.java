/*
 * Compares elements as MarkerInfo by batteryLevel in ascending order, using compareValues, which
 * ranks null below any value. Any element that is not a MarkerInfo throws ClassCastException.
 */
package app.ui;

import app.devicestate.MarkerInfo;
import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

public final class LevelComparator<T> implements Comparator<T> {
    @Override // java.util.Comparator
    public final int compare(T first, T second) {
        return ComparisonsKt.compareValues(((MarkerInfo) first).batteryLevel, ((MarkerInfo) second).batteryLevel);
    }
}

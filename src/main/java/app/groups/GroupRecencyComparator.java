/*
 * Comparator for GroupItem lists; other element types fail their cast.
 */
package app.groups;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

// Orders groups by isPinnedNew, descending
public final class GroupRecencyComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T t, T t2) {
        // Arguments are swapped to make the order descending.
        return ComparisonsKt.compareValues(((GroupItem) t2).isPinnedNew, ((GroupItem) t).isPinnedNew);
    }
}

/*
 * Same ordering as TagTitleComparator: Tags compared by title through compareValues, and non-Tag
 * elements fail the cast.
 */
package app.tags;

import app.melvofen.packet.MelvofenPacketUtils;
import app.trim.Tag;

import java.util.Comparator;

public final class TagTitleOrderComparator<T> implements Comparator<T> {
    @Override // java.util.Comparator
    public final int compare(T t, T t2) {
        return MelvofenPacketUtils.compareValues(((Tag) t).title, ((Tag) t2).title);
    }
}

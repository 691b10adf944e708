/*
 * Orders slides by ascending original position through Kotlin's Intrinsics.compare, which returns
 * -1, 0 or 1. For positions 3 and 1 it returns 1, placing the slide at position 1 first.
 */
package app.data;

import com.melvofen.android.db.greendao.SlideDBEntity;

import kotlin.jvm.internal.Intrinsics;

import java.util.Comparator;

public final class SlideOriginalPositionComparator<T>
        implements Comparator<SlideDBEntity> {
    public static final SlideOriginalPositionComparator INSTANCE = new SlideOriginalPositionComparator();

    @Override
    public final int compare(SlideDBEntity slideDBEntity, SlideDBEntity slideDBEntity2) {
        int position = slideDBEntity.getOriginalPosition();
        Integer n = slideDBEntity2.getOriginalPosition();
        return Intrinsics.compare(position, n);
    }
}

/*
 * Duplicates the slides of one presentation as new slide rows that carry only the source image id,
 * with every other constructor argument left null. The copies are built in memory and written with
 * one insertInTx call, then the run time is logged.
 */
package app.data;

import com.melvofen.android.db.greendao.SlideDBEntity;
import com.melvofen.android.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class CreateTempSlidesTask
        implements Runnable {
    public final long presentationId;

    @Override
    public final void run() {
        long startTime = System.nanoTime();
        // The loaded list is iterated directly, so loadSlides must not return null here; an empty
        // list yields an empty insert.
        List<SlideDBEntity> silds = ProjectRepository.INSTANCE.loadSlides(this.presentationId);
        Object tempSlides = new ArrayList();
        Iterator iterator = silds.iterator();
        do {
            if (!iterator.hasNext()) break;
            Object slide = iterator.next();
            ((List)tempSlides).add(new SlideDBEntity(null, ((SlideDBEntity)slide).getImageId(), null, null, null, null, null, null, null));
        } while (true);
        ProjectRepository.INSTANCE.getDaoSession().getSlideDBEntityDao().insertInTx((Iterable<SlideDBEntity>)tempSlides);
        // Elapsed time is logged as seconds.milliseconds
        Logger.log(3, "b",
                "createTempSlides() runs for: " + new SimpleDateFormat("ss.SSS", Locale.US)
                .format(new Date(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startTime))));
    }

    public CreateTempSlidesTask(long l) {
        this.presentationId = l;
    }
}

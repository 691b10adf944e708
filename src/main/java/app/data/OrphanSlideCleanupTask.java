/*
 * Deletes every slide whose presentation foreign key is null. The slides are loaded, their images
 * removed through the repository, then the rows deleted in one transaction, and the run time is
 * logged.
 */
package app.data;

import com.melvofen.android.db.greendao.SlideDBEntityDao;
import com.melvofen.android.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public final class OrphanSlideCleanupTask implements Runnable {

    /**
     * The task holds no state, so this one shared instance can be submitted any number of times.
     */
    public static final OrphanSlideCleanupTask INSTANCE = new OrphanSlideCleanupTask();

    @Override
    public final void run() {
        long start = System.nanoTime();

        ProjectRepository repository = ProjectRepository.INSTANCE;
        org.greenrobot.greendao.AbstractDao slideDBEntityDao = repository.getDaoSession().getSlideDBEntityDao();
        org.greenrobot.greendao.Property parent = SlideDBEntityDao.Properties.PresentationFkId;
        org.greenrobot.greendao.query.QueryBuilder builder = slideDBEntityDao.queryBuilder();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(parent, "parent");
        // Slides without a presentation
        builder.where(parent.isNull());

        // With no orphans both calls below get an empty list.
        List slides = builder.list();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(slides, "slides");
        // Images are removed before the rows, using the same loaded list for both steps.
        repository.removeSlideImages(slides);
        slideDBEntityDao.deleteInTx(slides);

        ExecutorService executor = ProjectRepository.executor;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter("cleanupAllOrphanSlides()", "methodName");
        long elapsed = System.nanoTime() - start;
        String result = new SimpleDateFormat("ss.SSS", Locale.US).format(new Date(TimeUnit.NANOSECONDS.toMillis(elapsed)));
        // The duration is printed as seconds.millis, e.g. 2050 ms gives "02.050".
        Logger.log(3, "b", "cleanupAllOrphanSlides() runs for: " + result);
    }
}

package app.data;

import com.melvofen.android.db.greendao.SlideDBEntityDao;
import com.melvofen.android.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stateless, so one shared instance serves every run.
 */
public final class OrphanSlideCleanupTask implements Runnable {

    public static final OrphanSlideCleanupTask INSTANCE = new OrphanSlideCleanupTask();

    @Override
    public final void run() {
        long start = System.nanoTime();

        ProjectRepository repository = ProjectRepository.INSTANCE;
        ka.a_2 slideDBEntityDao = repository.getDaoSession().getSlideDBEntityDao();
        ka.e_2 parent = SlideDBEntityDao.Properties.PresentationFkId;
        pa.g_2 builder = slideDBEntityDao.queryBuilder();
        g2.e_2.g(parent, "parent");
        // Slides without a presentation
        builder.a.a(parent.c(), new pa.i_2[0]);

        List slides = builder.c();
        g2.e_2.g(slides, "slides");
        // Images are removed first, while the slide entities are still at hand. The rows are then
        // deleted in one transaction.
        repository.removeSlideImages(slides);
        slideDBEntityDao.deleteInTx(slides);

        ExecutorService executor = ProjectRepository.executor;
        g2.e_2.h("cleanupAllOrphanSlides()", "methodName");
        long elapsed = System.nanoTime() - start;
        String result = new SimpleDateFormat("ss.SSS", Locale.US).format(new Date(TimeUnit.NANOSECONDS.toMillis(elapsed)));
        // Formatted as seconds.millis, so minutes are dropped from longer runs.
        Logger.log(3, "b", "cleanupAllOrphanSlides() runs for: " + result);
    }
}

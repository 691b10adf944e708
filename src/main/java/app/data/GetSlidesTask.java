/*
 * Loads the slides of one presentation through the repository and delivers them on the main
 * handler. A list goes to onSuccess, and a null result goes to onFailure with null. The elapsed
 * time is logged afterwards.
 */
package app.data;

import com.melvofen.android.db.greendao.SlideDBEntity;
import com.melvofen.android.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class GetSlidesTask
        implements Runnable {
    public final long presentationId;
    public final ProjectRepository.ResultCallback callback;

    @Override
    public final void run() {
        // The timer covers the load and the posting only; the callback runs later on the main
        // thread and is not included.
        long startTime = System.nanoTime();
        List<SlideDBEntity> slides = ProjectRepository.INSTANCE.loadSlides(this.presentationId);
        // An empty list still counts as success; only null is treated as a failure.
        if (slides != null) {
            ProjectRepository.mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    callback.onSuccess(slides);
                }
            });
        } else {
            ProjectRepository.mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    callback.onFailure(null);
                }
            });
        }
        // Elapsed time is logged as seconds.milliseconds
        Logger.log(3, "b",
                "getSlidesFromPresentation() runs for: " + new SimpleDateFormat("ss.SSS", Locale.US)
                .format(new Date(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startTime))));
    }

    public GetSlidesTask(long l, ProjectRepository.ResultCallback resultCallback) {
        this.presentationId = l;
        this.callback = resultCallback;
    }
}

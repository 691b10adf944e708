/*
 * Purges slides that belong only to projects without a video, together with the images behind
 * them. It also removes such projects unless one of their slides reuses an image from a video
 * project. All projects are read once on the calling thread, and their presentation slides are
 * split into every slide and the subset owned by video projects; the difference becomes the slides
 * to delete. Project deletion goes to the repository's main handler, while image removal and the
 * slide-table delete run straight on the calling thread, and the elapsed time is logged at the
 * end.
 */
package app.data;

import android.os.Handler;

import com.melvofen.android.db.greendao.PresentationDbEntity;
import com.melvofen.android.db.greendao.ProjectDbEntity;
import com.melvofen.android.db.greendao.SlideDBEntity;
import com.melvofen.android.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class CleanupUnusedSlidesTask
        implements Runnable {
    /**
     * Shared instance; run keeps all its state in locals, so the same object can be run again.
     */
    public static final CleanupUnusedSlidesTask instance = new CleanupUnusedSlidesTask();

    @Override
    public final void run() {
        long startTime = System.nanoTime();
        List<ProjectDbEntity> projects = ProjectRepository.INSTANCE.getDaoSession().getProjectDbEntityDao().queryBuilder().list();
        Iterator iterator = projects.iterator();
        List<SlideDBEntity> allSlides = new ArrayList<>();
        List<SlideDBEntity> videoProjectSlides = new ArrayList<>();
        do {
            if (!iterator.hasNext()) {
                break;
            }
            Object next = iterator.next();
            boolean hasVideo = ((ProjectDbEntity) next).getVideoDbEntity() != null;
            if (((ProjectDbEntity) next).getPresentationDbEntity() != null) {
                PresentationDbEntity presentationDbEntity = ((ProjectDbEntity) next).getPresentationDbEntity();
                Iterator iterator2 = ((Iterable) presentationDbEntity.getSlideDBEntityList()).iterator();
                while (true) {
                    boolean bl = iterator2.hasNext();
                    if (!bl) break;
                    next = iterator2.next();
                    allSlides.add((SlideDBEntity)next);
                    // A slide of a video project lands in both lists, so videoProjectSlides is
                    // always a subset of allSlides.
                    if (!hasVideo) continue;
                    videoProjectSlides.add((SlideDBEntity)next);
                }
            }
        } while (true);
        Iterator iterator3 = allSlides.iterator();
        List<SlideDBEntity> unusedSlides = new ArrayList<SlideDBEntity>();
        do {
            if (!iterator3.hasNext()) break;
            Object next = iterator3.next();
            Object slide = (SlideDBEntity)next;
            // Whatever is not in the video list came from a project without a video; contains
            // scans the whole list, so this pass grows with the product of both sizes.
            if (videoProjectSlides.contains(slide)) continue;
            unusedSlides.add((SlideDBEntity)next);
        } while (true);
        // The posted project deletion is not awaited, so the image and slide removal below does
        // not wait for it.
        Handler handler = ProjectRepository.mainHandler;
        // Deletes projects without a video whose slides share no image with a video project's slides.
        handler.post(new Runnable() {
            @Override
            public final void run() {
                ProjectRepository projectRepository = ProjectRepository.INSTANCE;
                List<String> imageIds = new ArrayList<>();
                for (SlideDBEntity slide : videoProjectSlides) {
                    imageIds.add(slide.getImageId());
                }
                for (ProjectDbEntity project : projects) {
                    boolean keepProjectHaveImages = false;
                    boolean hasVideo = project.getVideoDbEntity() != null;
                    if (!hasVideo && project.getPresentationDbEntity() != null) {
                        PresentationDbEntity presentationDbEntity = project.getPresentationDbEntity();
                        for (SlideDBEntity slide : presentationDbEntity.getSlideDBEntityList()) {
                            if (imageIds.contains(slide.getImageId())) {
                                keepProjectHaveImages = true;
                                break;
                            }
                        }
                    }
                    // Example: video project A has a slide with image x, and projects B and C,
                    // both without video, have slides with images x and y. B is kept because x is
                    // shared and C is deleted; a project with no presentation is deleted too. The
                    // slides of B and C are deleted either way.
                    if (hasVideo || keepProjectHaveImages) continue;
                    projectRepository.deleteProjectById(project.getId());
                }
            }
        });
        ProjectRepository.INSTANCE.removeSlideImages(unusedSlides);
        ProjectRepository.INSTANCE.getDaoSession().getSlideDBEntityDao().deleteInTx(unusedSlides);
        // Elapsed time is logged as seconds.milliseconds
        Logger.log(3, "b",
                "cleanupUnusedSlides() runs for: " + new SimpleDateFormat("ss.SSS", Locale.US)
                .format(new Date(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startTime))));
    }
}

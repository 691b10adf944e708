package slideset;

import com.melvofen.android.db.greendao.PresentationDbEntity;
import com.melvofen.android.db.greendao.ProjectDbEntity;
import com.melvofen.android.db.greendao.SlideDBEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import slide.Slide;

/**
 * The slides of a project's presentation that have a place in the video, in video order.
 */
public final class SlideSet {
    public final List<Slide> slides;

    public SlideSet(ProjectDbEntity project) {
        List<SlideDBEntity> rows = new ArrayList<>();
        PresentationDbEntity presentation = project.getPresentationDbEntity();
        if (presentation != null && presentation.getSlideDBEntityList() != null) {
            for (SlideDBEntity row : presentation.getSlideDBEntityList()) {
                // Slides without a video offset were never shown in this video.
                if (row.getMetaVideoOffset() != null) {
                    rows.add(row);
                }
            }
        }
        Collections.sort(rows, new Comparator<SlideDBEntity>() {
            @Override
            public int compare(SlideDBEntity a, SlideDBEntity b) {
                return Long.compare(a.getMetaVideoOffset(), b.getMetaVideoOffset());
            }
        });
        List<Slide> list = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            SlideDBEntity row = rows.get(i);
            list.add(new Slide(i, row.getMetaVideoOffset().intValue(), row.getImageId()));
        }
        slides = Collections.unmodifiableList(list);
    }

    public boolean hasSlides() {
        return !slides.isEmpty();
    }

    /** The slide showing at the video position (ms): the last one placed at or before it. */
    public Slide slideAt(int position) {
        Slide current = null;
        for (Slide slide : slides) {
            if (slide.position > position) {
                break;
            }
            current = slide;
        }
        return current;
    }
}

package app.presentation;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import model.SlideInfo;

/**
 * Body of GET presentations/{id}: the presentation's slides in server order.
 */
public final class Presentation {
    @SerializedName("slides")
    private List<SlideInfo> slides;

    public final List<SlideInfo> getSlides() {
        return slides;
    }
}

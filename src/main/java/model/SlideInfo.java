package model;

import com.google.gson.annotations.SerializedName;

/**
 * One slide of a cloud presentation. The position is not sent by the server; SlidesRefreshingService
 * numbers the slides in server order.
 */
public final class SlideInfo {
    @SerializedName("id")
    private String remoteId;
    @SerializedName("image_id")
    private String imageId;
    @SerializedName("url")
    private String remoteUrl;
    private transient int position;

    public final String getRemoteId() {
        return remoteId;
    }

    public final String getImageId() {
        return imageId;
    }

    public final String getRemoteUrl() {
        return remoteUrl;
    }

    public final int getPosition() {
        return position;
    }

    public final void setPosition(int position) {
        this.position = position;
    }
}

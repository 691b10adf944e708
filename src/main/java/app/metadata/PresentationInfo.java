/*
 * Carries a presentation's id, parent remote id and title from one component to another through an
 * Android Parcel. writeToParcel writes a long and then two strings, and the Parcel constructor
 * reads them back in that same order. CREATOR rebuilds instances, and arrays of them, through that
 * constructor.
 */
package app.metadata;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The presentation a recording belongs to; passed to the capture screen as an intent extra.
 */
public final class PresentationInfo implements Parcelable {
    public final long presentationId;
    public final String parentRemoteId;
    public final String title;

    public PresentationInfo(long presentationId, String parentRemoteId, String title) {
        this.presentationId = presentationId;
        this.parentRemoteId = parentRemoteId;
        this.title = title;
    }

    /**
     * The reads must follow the write order exactly. Swapping the two readString calls would
     * silently swap parentRemoteId and title.
     */
    PresentationInfo(Parcel in) {
        presentationId = in.readLong();
        parentRemoteId = in.readString();
        title = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(presentationId);
        out.writeString(parentRemoteId);
        out.writeString(title);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors or other special objects.
        return 0;
    }

    public static final Creator<PresentationInfo> CREATOR = new Creator<PresentationInfo>() {
        @Override
        public PresentationInfo createFromParcel(Parcel in) {
            return new PresentationInfo(in);
        }

        @Override
        public PresentationInfo[] newArray(int size) {
            return new PresentationInfo[size];
        }
    };
}

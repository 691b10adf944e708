package app.metadata;

import com.melvofen.android.db.greendao.AudioChannelDbEntity;

import device.protocol.Marker;

/**
 * A time range in which one marker used an audio channel. Times are milliseconds from the start of
 * the recording; endTime stays -1 until the range is finished.
 */
public final class AudioChannelRange {
    public final String markerName;
    public final Integer color;
    public final int channel;
    public final boolean primary;
    public final long startTime;
    public long endTime = -1L;

    public AudioChannelRange(Marker marker, long startTime) {
        this.markerName = marker.name;
        this.color = marker.color != null ? Integer.valueOf(marker.color.ordinal()) : null;
        this.channel = marker.unusedCount;
        this.primary = marker.primary;
        this.startTime = startTime;
    }

    /**
     * A stored channel range moved to new start and end times, e.g. for a trimmed copy.
     */
    public AudioChannelRange(AudioChannelDbEntity entity, long startTime, long endTime) {
        this.markerName = entity.getMarkerId();
        this.color = entity.getColor();
        this.channel = entity.getChannelIndex();
        this.primary = entity.getIsPrimary();
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public boolean isFinished() {
        return endTime >= 0L;
    }
}

/*
 * Plain data holder for one row of AUDIO_CHANNEL_DB_ENTITY: fields with getters and setters that
 * AudioChannelDbEntityDao reads and writes column by column. id stays null until the row is
 * inserted, when the DAO stores the new row id in it.
 */
package com.melvofen.android.db.greendao;

/**
 * One audio channel range used by a marker during a recording; times are milliseconds from the start of the video.
 */
public class AudioChannelDbEntity {

    /**
     * Null for a row not yet stored; the DAO's hasKey treats null as unsaved.
     */
    private Long id;
    private String markerId;
    /**
     * Boxed, unlike channelIndex, so an unset colour is kept as a database NULL.
     */
    private Integer color;
    private int channelIndex;
    private boolean isPrimary;
    private long timeStart;
    private long timeEnd;
    /**
     * Id of the owning video row; the DAO lists the channels of one video by this value.
     */
    private Long videoFkId;

    public AudioChannelDbEntity() {
    }

    public AudioChannelDbEntity(Long id) {
        this.id = id;
    }

    /**
     * Argument order matches the column order in which the DAO reads the cursor.
     */
    public AudioChannelDbEntity(Long id, String markerId, Integer color, int channelIndex, boolean isPrimary, long timeStart, long timeEnd, Long videoFkId) {
        this.id = id;
        this.markerId = markerId;
        this.color = color;
        this.channelIndex = channelIndex;
        this.isPrimary = isPrimary;
        this.timeStart = timeStart;
        this.timeEnd = timeEnd;
        this.videoFkId = videoFkId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMarkerId() {
        return markerId;
    }

    public void setMarkerId(String markerId) {
        this.markerId = markerId;
    }

    public Integer getColor() {
        return color;
    }

    public void setColor(Integer color) {
        this.color = color;
    }

    public int getChannelIndex() {
        return channelIndex;
    }

    public void setChannelIndex(int channelIndex) {
        this.channelIndex = channelIndex;
    }

    public boolean getIsPrimary() {
        return isPrimary;
    }

    public void setIsPrimary(boolean isPrimary) {
        this.isPrimary = isPrimary;
    }

    public long getTimeStart() {
        return timeStart;
    }

    public void setTimeStart(long timeStart) {
        this.timeStart = timeStart;
    }

    public long getTimeEnd() {
        return timeEnd;
    }

    public void setTimeEnd(long timeEnd) {
        this.timeEnd = timeEnd;
    }

    public Long getVideoFkId() {
        return videoFkId;
    }

    public void setVideoFkId(Long videoFkId) {
        this.videoFkId = videoFkId;
    }

}

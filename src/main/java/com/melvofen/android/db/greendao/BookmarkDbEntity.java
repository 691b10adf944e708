/*
 * Plain data holder for one row of BOOKMARK_DB_ENTITY, which BookmarkDbEntityDao reads and writes
 * column by column; id stays null until an insert fills it.
 */
package com.melvofen.android.db.greendao;

/**
 * A bookmark set during a recording; relativeTime is milliseconds from the start of the video.
 */
public class BookmarkDbEntity {

    /**
     * Null until stored; the DAO's hasKey treats null as unsaved.
     */
    private Long id;
    private String type;
    private long relativeTime;
    /**
     * Primitive, so it is never null and is always written; type, by contrast, may be null.
     */
    private int markerIndex;
    private Long videoFkId;

    public BookmarkDbEntity() {
    }

    public BookmarkDbEntity(Long id) {
        this.id = id;
    }

    /**
     * Argument order follows the column order in which the DAO reads the cursor.
     */
    public BookmarkDbEntity(Long id, String type, long relativeTime, int markerIndex, Long videoFkId) {
        this.id = id;
        this.type = type;
        this.relativeTime = relativeTime;
        this.markerIndex = markerIndex;
        this.videoFkId = videoFkId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getRelativeTime() {
        return relativeTime;
    }

    public void setRelativeTime(long relativeTime) {
        this.relativeTime = relativeTime;
    }

    public int getMarkerIndex() {
        return markerIndex;
    }

    public void setMarkerIndex(int markerIndex) {
        this.markerIndex = markerIndex;
    }

    public Long getVideoFkId() {
        return videoFkId;
    }

    public void setVideoFkId(Long videoFkId) {
        this.videoFkId = videoFkId;
    }

}

package com.melvofen.android.db.greendao;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "VIDEO_DB_ENTITY".
 */
public class VideoDbEntity {

    /**
     * Stays null until the row is inserted; the DAO then copies the generated row id here. A null
     * id is what hasKey reads as "not yet stored".
     */
    private Long id;
    private String cameraType;
    private String microphoneType;
    private String simpleFileName;
    private String fullFileName;
    private String relatedFiles;
    private Long duration;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient VideoDbEntityDao myDao;

    /**
     * A null list means "not loaded yet"; the getter queries on first access and the reset method
     * puts it back to null.
     */
    private List<AudioChannelDbEntity> audioChannelDbEntityList;

    private List<BookmarkDbEntity> bookmarkDbEntityList;

    public VideoDbEntity() {
    }

    public VideoDbEntity(Long id) {
        this.id = id;
    }

    public VideoDbEntity(Long id, String cameraType, String microphoneType, String simpleFileName, String fullFileName, String relatedFiles, Long duration) {
        this.id = id;
        this.cameraType = cameraType;
        this.microphoneType = microphoneType;
        this.simpleFileName = simpleFileName;
        this.fullFileName = fullFileName;
        this.relatedFiles = relatedFiles;
        this.duration = duration;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // With a null session, myDao is cleared too, so delete, update and refresh throw
        // DaoException until the entity is attached again.
        myDao = daoSession != null ? daoSession.getVideoDbEntityDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCameraType() {
        return cameraType;
    }

    public void setCameraType(String cameraType) {
        this.cameraType = cameraType;
    }

    public String getMicrophoneType() {
        return microphoneType;
    }

    public void setMicrophoneType(String microphoneType) {
        this.microphoneType = microphoneType;
    }

    public String getSimpleFileName() {
        return simpleFileName;
    }

    public void setSimpleFileName(String simpleFileName) {
        this.simpleFileName = simpleFileName;
    }

    public String getFullFileName() {
        return fullFileName;
    }

    public void setFullFileName(String fullFileName) {
        this.fullFileName = fullFileName;
    }

    public String getRelatedFiles() {
        return relatedFiles;
    }

    public void setRelatedFiles(String relatedFiles) {
        this.relatedFiles = relatedFiles;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<AudioChannelDbEntity> getAudioChannelDbEntityList() {
        // The query runs outside the lock, so two threads may both query. Only the first result is
        // kept, and both callers get that same stored list.
        if (audioChannelDbEntityList == null) {
            // The session is read once into a local, so it cannot turn null between the check and
            // its use.
            DaoSession session = daoSession;
            if (session == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            AudioChannelDbEntityDao targetDao = session.getAudioChannelDbEntityDao();
            List<AudioChannelDbEntity> audioChannelDbEntityListNew = targetDao._queryVideoDbEntity_AudioChannelDbEntityList(id);
            synchronized (this) {
                if(audioChannelDbEntityList == null) {
                    audioChannelDbEntityList = audioChannelDbEntityListNew;
                }
            }
        }
        // Edits to the returned list are not written to the database; change and save the audio
        // channel entities themselves.
        return audioChannelDbEntityList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetAudioChannelDbEntityList() {
        // Synchronized to match the getter's locked store; the next get runs a fresh query.
        audioChannelDbEntityList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<BookmarkDbEntity> getBookmarkDbEntityList() {
        if (bookmarkDbEntityList == null) {
            DaoSession session = daoSession;
            if (session == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            BookmarkDbEntityDao targetDao = session.getBookmarkDbEntityDao();
            List<BookmarkDbEntity> bookmarkDbEntityListNew = targetDao._queryVideoDbEntity_BookmarkDbEntityList(id);
            synchronized (this) {
                if(bookmarkDbEntityList == null) {
                    bookmarkDbEntityList = bookmarkDbEntityListNew;
                }
            }
        }
        // Edits to this list are not persisted; save the bookmark entities instead.
        return bookmarkDbEntityList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetBookmarkDbEntityList() {
        bookmarkDbEntityList = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // The DAO is read once into a local, so a concurrent detach cannot null it between the
        // check and the call.
        VideoDbEntityDao dao = myDao;
        if (dao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        dao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        VideoDbEntityDao dao = myDao;
        if (dao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        dao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        VideoDbEntityDao dao = myDao;
        if (dao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        dao.refresh(this);
    }

}

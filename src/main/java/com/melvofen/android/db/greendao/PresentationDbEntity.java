package com.melvofen.android.db.greendao;

import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * Presentation entity; its slides are SlideDBEntity rows keyed by presentationFkId.
 */
public class PresentationDbEntity {

    private Long id;
    private String remoteId;
    private String parentRemoteId;
    private String modificationHash;
    private boolean requireResync;
    private boolean downloadAllowed;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient PresentationDbEntityDao myDao;

    private List<SlideDBEntity> slideDBEntityList;

    public PresentationDbEntity() {
    }

    public PresentationDbEntity(Long id) {
        this.id = id;
    }

    public PresentationDbEntity(Long id, String remoteId, String parentRemoteId, String modificationHash, boolean requireResync, boolean downloadAllowed) {
        this.id = id;
        this.remoteId = remoteId;
        this.parentRemoteId = parentRemoteId;
        this.modificationHash = modificationHash;
        this.requireResync = requireResync;
        this.downloadAllowed = downloadAllowed;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getPresentationDbEntityDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public String getParentRemoteId() {
        return parentRemoteId;
    }

    public void setParentRemoteId(String parentRemoteId) {
        this.parentRemoteId = parentRemoteId;
    }

    public String getModificationHash() {
        return modificationHash;
    }

    public void setModificationHash(String modificationHash) {
        this.modificationHash = modificationHash;
    }

    public boolean getRequireResync() {
        return requireResync;
    }

    public void setRequireResync(boolean requireResync) {
        this.requireResync = requireResync;
    }

    public boolean getDownloadAllowed() {
        return downloadAllowed;
    }

    public void setDownloadAllowed(boolean downloadAllowed) {
        this.downloadAllowed = downloadAllowed;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<SlideDBEntity> getSlideDBEntityList() {
        if (slideDBEntityList == null) {
            DaoSession session = daoSession;
            if (session == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SlideDBEntityDao targetDao = session.getSlideDBEntityDao();
            List<SlideDBEntity> slideDBEntityListNew = targetDao._queryPresentationDbEntity_SlideDBEntityList(id);
            synchronized (this) {
                if(slideDBEntityList == null) {
                    slideDBEntityList = slideDBEntityListNew;
                }
            }
        }
        return slideDBEntityList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetSlideDBEntityList() {
        slideDBEntityList = null;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

}

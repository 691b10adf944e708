/*
 * Entity for one slide row, holding its column values plus a lazily loaded link to the
 * presentation that presentationFkId points at. A DaoSession must be attached through
 * __setDaoSession before the relation can be loaded or delete, update and refresh can run; without
 * one they throw DaoException. The loaded presentation is cached together with the key it was
 * loaded for, so a changed foreign key makes the next get load it again.
 */
package com.melvofen.android.db.greendao;

import org.greenrobot.greendao.DaoException;

public class SlideDBEntity {

    private Long id;
    private String imageId;
    private String remoteId;
    private String remoteURL;
    private Integer originalPosition;
    private Boolean isImageLoaded;
    private Long metaVideoOffset;
    private String metaLayoutType;
    private Long presentationFkId;

    /**
     * Transient, so Java serialization leaves out the session, the DAO and the resolved key; a
     * deserialized entity therefore has no session and acts as detached.
     */
    private transient DaoSession daoSession;
    private transient SlideDBEntityDao myDao;

    /**
     * Cached presentation, valid only while presentationDbEntity__resolvedKey equals
     * presentationFkId.
     */
    private PresentationDbEntity presentationDbEntity;
    private transient Long presentationDbEntity__resolvedKey;

    public SlideDBEntity() {
    }

    public SlideDBEntity(Long id) {
        this.id = id;
    }

    public SlideDBEntity(Long id, String imageId, String remoteId, String remoteURL, Integer originalPosition, Boolean isImageLoaded,
                         Long metaVideoOffset, String metaLayoutType, Long presentationFkId) {
        this.id = id;
        this.imageId = imageId;
        this.remoteId = remoteId;
        this.remoteURL = remoteURL;
        this.originalPosition = originalPosition;
        this.isImageLoaded = isImageLoaded;
        this.metaVideoOffset = metaVideoOffset;
        this.metaLayoutType = metaLayoutType;
        this.presentationFkId = presentationFkId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, after which delete, update and refresh throw.
        myDao = daoSession != null ? daoSession.getSlideDBEntityDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public String getRemoteURL() {
        return remoteURL;
    }

    public void setRemoteURL(String remoteURL) {
        this.remoteURL = remoteURL;
    }

    public Integer getOriginalPosition() {
        return originalPosition;
    }

    public void setOriginalPosition(Integer originalPosition) {
        this.originalPosition = originalPosition;
    }

    public Boolean getIsImageLoaded() {
        return isImageLoaded;
    }

    public void setIsImageLoaded(Boolean isImageLoaded) {
        this.isImageLoaded = isImageLoaded;
    }

    public Long getMetaVideoOffset() {
        return metaVideoOffset;
    }

    public void setMetaVideoOffset(Long metaVideoOffset) {
        this.metaVideoOffset = metaVideoOffset;
    }

    public String getMetaLayoutType() {
        return metaLayoutType;
    }

    public void setMetaLayoutType(String metaLayoutType) {
        this.metaLayoutType = metaLayoutType;
    }

    public Long getPresentationFkId() {
        return presentationFkId;
    }

    public void setPresentationFkId(Long presentationFkId) {
        this.presentationFkId = presentationFkId;
    }

    /** To-one relationship, resolved on first access. */
    public PresentationDbEntity getPresentationDbEntity() {
        Long __key = this.presentationFkId;
        // A load is needed when nothing has been resolved yet or the foreign key changed since,
        // for example resolved for 7 and then set to 9; while presentationFkId is null the
        // resolved key stays null too, so every call takes this branch and asks the DAO again.
        if (presentationDbEntity__resolvedKey == null || !presentationDbEntity__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PresentationDbEntityDao targetDao = daoSession.getPresentationDbEntityDao();
            // The load runs outside the lock; only the two assignments below are synchronized, so
            // the cached object and its key always change together.
            PresentationDbEntity presentationDbEntityNew = targetDao.load(__key);
            synchronized (this) {
                presentationDbEntity = presentationDbEntityNew;
                presentationDbEntity__resolvedKey = __key;
            }
        }
        return presentationDbEntity;
    }

    public void setPresentationDbEntity(PresentationDbEntity presentationDbEntity) {
        synchronized (this) {
            this.presentationDbEntity = presentationDbEntity;
            // The foreign key is taken from the given presentation's id, so passing one with id 7
            // sets presentationFkId to 7; marking it resolved lets the next get return it without
            // a load, and passing null clears both.
            presentationFkId = presentationDbEntity == null ? null : presentationDbEntity.getId();
            presentationDbEntity__resolvedKey = presentationFkId;
        }
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // myDao is set only by __setDaoSession, so an entity that never received a session throws
        // here.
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

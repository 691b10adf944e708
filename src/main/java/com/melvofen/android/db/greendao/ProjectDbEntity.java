/*
 * Holds one project row: its own columns, plus foreign key ids for a video, an S3 metadata record
 * and a presentation. Each of those links has a lazy getter that loads the target through the
 * DaoSession and caches it with the key it was loaded for; a later call reloads only when the
 * foreign key has changed. The matching setters change the object, the foreign key and the cached
 * key together under the instance lock. __setDaoSession must run before any uncached relation
 * lookup and before delete, update or refresh, which otherwise throw DaoException. Equality and
 * hashing depend on id alone.
 */
package com.melvofen.android.db.greendao;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;

/** 
 * Project entity.
 */
public class ProjectDbEntity {

    /**
     * Identity of the entity; equals and hashCode compare only this value.
     */
    private Long id;
    private java.util.Date creationDate;
    private String name;
    private Long thumbTime;
    private byte[] thumbData;
    private String remoteId;
    private String remoteUserId;
    private String uuid;
    private boolean isTranscodedWithError;
    private Date cloudUploadedDate;
    private String uploadingState;
    private String authorFirstName;
    private String authorLastName;
    private String privatePinCode;
    private String recordEvents;
    /**
     * Key of the linked VideoDbEntity; getVideoDbEntity loads by it, and setVideoDbEntity
     * overwrites it.
     */
    private Long videoFkId;
    /**
     * Key of the linked S3MetadataDbEntity, used the same way by its getter and setter.
     */
    private Long s3MetadataFkId;
    /**
     * Key of the linked PresentationDbEntity, used the same way by its getter and setter.
     */
    private Long presentationFkId;
    private String melvofenUid;
    private String melvofenFirmware;
    private Integer melvofenGeneration;
    private boolean isProcessing;
    private String directSharingDescription;
    private String groupSharingDescription;
    private String weblinkSharingDescription;
    private String intention;
    private boolean isImported;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ProjectDbEntityDao myDao;

    private VideoDbEntity videoDbEntity;
    /**
     * Foreign key value that videoDbEntity was loaded or set for; null means the getter must ask
     * the DAO.
     */
    private transient Long videoDbEntity__resolvedKey;

    private S3MetadataDbEntity s3MetadataDbEntity;
    private transient Long s3MetadataDbEntity__resolvedKey;

    private PresentationDbEntity presentationDbEntity;
    private transient Long presentationDbEntity__resolvedKey;


    /**
     * Leaves every field unset and the entity detached, with no session.
     */
    public ProjectDbEntity() {
    }

    public ProjectDbEntity(Long id) {
        this.id = id;
    }

    /**
     * Fills most columns but leaves id null, isProcessing false, and intention and the three
     * sharing descriptions null. Argument order differs from field order, so adjacent String
     * parameters are easy to swap unnoticed. The primitive thumbTime is boxed into the Long field.
     */
    public ProjectDbEntity(Date creationDate, String name, byte[] thumbData,
                           String remoteId, String remoteUserId, String authorFirstName,
                           String authorLastName, String privatePinCode, String recordEvents,
                           Long videoFkId,Long presentationFkId, String melvofenUid, String melvofenFirmware,
                           String uuid, boolean isTranscodedWithError, Date cloudUploadedDate,
                           String uploadingState, Long s3MetadataFkId, Integer melvofenGeneration,
                           boolean isImported, long thumbTime) {

        this.creationDate = creationDate;
        this.name = name;
        this.thumbData = thumbData;
        this.remoteId = remoteId;
        this.remoteUserId = remoteUserId;
        this.videoFkId = videoFkId;
        this.presentationFkId = presentationFkId;
        this.melvofenUid = melvofenUid;
        this.melvofenFirmware = melvofenFirmware;
        this.uuid = uuid;
        this.isTranscodedWithError = isTranscodedWithError;
        this.cloudUploadedDate = cloudUploadedDate;
        this.uploadingState = uploadingState;
        this.s3MetadataFkId = s3MetadataFkId;
        this.authorFirstName = authorFirstName;
        this.authorLastName = authorLastName;
        this.privatePinCode = privatePinCode;
        this.recordEvents = recordEvents;
        this.melvofenGeneration = melvofenGeneration;
        this.isImported = isImported;
        this.thumbTime = thumbTime;
    }

    /**
     * Takes every column in field order; it sets no relation objects, so each one loads lazily on
     * first access.
     */
    public ProjectDbEntity(Long id, Date creationDate, String name, Long thumbTime, byte[] thumbData, String remoteId, String remoteUserId, String uuid,
                           boolean isTranscodedWithError, Date cloudUploadedDate, String uploadingState, String authorFirstName,
                           String authorLastName, String privatePinCode, String recordEvents, Long videoFkId, Long s3MetadataFkId,
                           Long presentationFkId, String melvofenUid, String melvofenFirmware, Integer melvofenGeneration, boolean isProcessing,
                           String directSharingDescription, String groupSharingDescription, String weblinkSharingDescription,
                           String intention, boolean isImported) {
        this.id = id;
        this.creationDate = creationDate;
        this.name = name;
        this.thumbTime = thumbTime;
        this.thumbData = thumbData;
        this.remoteId = remoteId;
        this.remoteUserId = remoteUserId;
        this.uuid = uuid;
        this.isTranscodedWithError = isTranscodedWithError;
        this.cloudUploadedDate = cloudUploadedDate;
        this.uploadingState = uploadingState;
        this.authorFirstName = authorFirstName;
        this.authorLastName = authorLastName;
        this.privatePinCode = privatePinCode;
        this.recordEvents = recordEvents;
        this.videoFkId = videoFkId;
        this.s3MetadataFkId = s3MetadataFkId;
        this.presentationFkId = presentationFkId;
        this.melvofenUid = melvofenUid;
        this.melvofenFirmware = melvofenFirmware;
        this.melvofenGeneration = melvofenGeneration;
        this.isProcessing = isProcessing;
        this.directSharingDescription = directSharingDescription;
        this.groupSharingDescription = groupSharingDescription;
        this.weblinkSharingDescription = weblinkSharingDescription;
        this.intention = intention;
        this.isImported = isImported;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // A null session also clears myDao, which detaches the entity for delete, update and
        // refresh.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getProjectDbEntityDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public java.util.Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(java.util.Date creationDate) {
        this.creationDate = creationDate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getThumbTime() {
        return thumbTime;
    }

    public void setThumbTime(Long thumbTime) {
        this.thumbTime = thumbTime;
    }

    public byte[] getThumbData() {
        return thumbData;
    }

    public void setThumbData(byte[] thumbData) {
        this.thumbData = thumbData;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public String getRemoteUserId() {
        return remoteUserId;
    }

    public void setRemoteUserId(String remoteUserId) {
        this.remoteUserId = remoteUserId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public boolean getIsTranscodedWithError() {
        return isTranscodedWithError;
    }

    public void setIsTranscodedWithError(boolean isTranscodedWithError) {
        this.isTranscodedWithError = isTranscodedWithError;
    }

    public Date getCloudUploadedDate() {
        return cloudUploadedDate;
    }

    public void setCloudUploadedDate(Date cloudUploadedDate) {
        this.cloudUploadedDate = cloudUploadedDate;
    }

    public String getUploadingState() {
        return uploadingState;
    }

    public void setUploadingState(String uploadingState) {
        this.uploadingState = uploadingState;
    }

    public String getAuthorFirstName() {
        return authorFirstName;
    }

    public void setAuthorFirstName(String authorFirstName) {
        this.authorFirstName = authorFirstName;
    }

    public String getAuthorLastName() {
        return authorLastName;
    }

    public void setAuthorLastName(String authorLastName) {
        this.authorLastName = authorLastName;
    }

    public String getPrivatePinCode() {
        return privatePinCode;
    }

    public void setPrivatePinCode(String privatePinCode) {
        this.privatePinCode = privatePinCode;
    }

    public String getRecordEvents() {
        return recordEvents;
    }

    public void setRecordEvents(String recordEvents) {
        this.recordEvents = recordEvents;
    }

    public Long getVideoFkId() {
        return videoFkId;
    }

    public void setVideoFkId(Long videoFkId) {
        this.videoFkId = videoFkId;
    }

    public Long getS3MetadataFkId() {
        return s3MetadataFkId;
    }

    public void setS3MetadataFkId(Long s3MetadataFkId) {
        this.s3MetadataFkId = s3MetadataFkId;
    }

    public Long getPresentationFkId() {
        return presentationFkId;
    }

    public void setPresentationFkId(Long presentationFkId) {
        this.presentationFkId = presentationFkId;
    }

    public String getMelvofenUid() {
        return melvofenUid;
    }

    public void setMelvofenUid(String melvofenUid) {
        this.melvofenUid = melvofenUid;
    }

    public String getMelvofenFirmware() {
        return melvofenFirmware;
    }

    public void setMelvofenFirmware(String melvofenFirmware) {
        this.melvofenFirmware = melvofenFirmware;
    }

    public Integer getMelvofenGeneration() {
        return melvofenGeneration;
    }

    public void setMelvofenGeneration(Integer melvofenGeneration) {
        this.melvofenGeneration = melvofenGeneration;
    }

    public boolean getIsProcessing() {
        return isProcessing;
    }

    public void setIsProcessing(boolean isProcessing) {
        this.isProcessing = isProcessing;
    }

    public String getDirectSharingDescription() {
        return directSharingDescription;
    }

    public void setDirectSharingDescription(String directSharingDescription) {
        this.directSharingDescription = directSharingDescription;
    }

    public String getGroupSharingDescription() {
        return groupSharingDescription;
    }

    public void setGroupSharingDescription(String groupSharingDescription) {
        this.groupSharingDescription = groupSharingDescription;
    }

    public String getWeblinkSharingDescription() {
        return weblinkSharingDescription;
    }

    public void setWeblinkSharingDescription(String weblinkSharingDescription) {
        this.weblinkSharingDescription = weblinkSharingDescription;
    }

    public String getIntention() {
        return intention;
    }

    public void setIntention(String intention) {
        this.intention = intention;
    }

    public boolean getIsImported() {
        return isImported;
    }

    public void setIsImported(boolean isImported) {
        this.isImported = isImported;
    }

    /** To-one relationship, resolved on first access. */
    public VideoDbEntity getVideoDbEntity() {
        Long __key = this.videoFkId;
        // Reload is needed when nothing is cached or the key has changed since. Example: cached
        // for key 5 with videoFkId still 5 returns the cached object; after setVideoFkId(7) the
        // next call loads id 7. A null videoFkId leaves the resolved key null, so each call goes
        // back to the DAO.
        if (videoDbEntity__resolvedKey == null || !videoDbEntity__resolvedKey.equals(__key)) {
            // The session is only needed when a load must happen; a cached result is returned even
            // when detached.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            VideoDbEntityDao targetDao = daoSession.getVideoDbEntityDao();
            VideoDbEntity videoDbEntityNew = targetDao.load(__key);
            // The load runs outside the lock, but the object and its key are stored together, so a
            // concurrent setter cannot leave them mismatched.
            synchronized (this) {
                videoDbEntity = videoDbEntityNew;
            	videoDbEntity__resolvedKey = __key;
            }
        }
        return videoDbEntity;
    }

    public void setVideoDbEntity(VideoDbEntity videoDbEntity) {
        synchronized (this) {
            this.videoDbEntity = videoDbEntity;
            // The foreign key follows the given object's id; passing null clears the link, and an
            // object without an id also yields a null key.
            videoFkId = videoDbEntity == null ? null : videoDbEntity.getId();
            // Recording the new key as resolved stops the getter from replacing the object just
            // set, as long as that key is not null.
            videoDbEntity__resolvedKey = videoFkId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public S3MetadataDbEntity getS3MetadataDbEntity() {
        Long __key = this.s3MetadataFkId;
        // Same rule as the video link: the DAO is asked only when nothing is cached or
        // s3MetadataFkId differs from the cached key.
        if (s3MetadataDbEntity__resolvedKey == null || !s3MetadataDbEntity__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            S3MetadataDbEntityDao targetDao = daoSession.getS3MetadataDbEntityDao();
            S3MetadataDbEntity s3MetadataDbEntityNew = targetDao.load(__key);
            synchronized (this) {
                s3MetadataDbEntity = s3MetadataDbEntityNew;
            	s3MetadataDbEntity__resolvedKey = __key;
            }
        }
        return s3MetadataDbEntity;
    }

    public void setS3MetadataDbEntity(S3MetadataDbEntity s3MetadataDbEntity) {
        synchronized (this) {
            this.s3MetadataDbEntity = s3MetadataDbEntity;
            // Foreign key and resolved key are both taken from the given object's id, so the
            // getter returns this object without a load.
            s3MetadataFkId = s3MetadataDbEntity == null ? null : s3MetadataDbEntity.getId();
            s3MetadataDbEntity__resolvedKey = s3MetadataFkId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public PresentationDbEntity getPresentationDbEntity() {
        Long __key = this.presentationFkId;
        // Same rule as the video link, keyed on presentationFkId and loaded through the
        // presentation DAO.
        if (presentationDbEntity__resolvedKey == null || !presentationDbEntity__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PresentationDbEntityDao targetDao = daoSession.getPresentationDbEntityDao();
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
            // Foreign key and resolved key are both taken from the given object's id, so the
            // getter returns this object without a load.
            presentationFkId = presentationDbEntity == null ? null : presentationDbEntity.getId();
            presentationDbEntity__resolvedKey = presentationFkId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao exists only after __setDaoSession received a non-null session; otherwise the call
        // fails with DaoException.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }        
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        // The same attachment check as delete; without it update would dereference a null DAO.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }        
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        // The same attachment check as delete; the refresh reloads this object's columns through
        // the DAO.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }        
        myDao.refresh(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass())
            return false;

        ProjectDbEntity that = (ProjectDbEntity) o;

        // Two instances match when both ids are equal or both are null, so two unsaved projects
        // compare equal whatever their other fields.
        return !(id != null ? !id.equals(that.id) : that.id != null);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: every instance with a null id hashes to 0.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Only the id is shown, for example "project{id=12}", and a null id appears as
        // "project{id=null}".
        return "project{" +
                "id=" + id +
                '}';
    }
}

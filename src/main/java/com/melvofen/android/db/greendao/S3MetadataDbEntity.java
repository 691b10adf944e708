/*
 * Holds one upload's metadata row (bucket, file, folder, host, byte counts, remote ids, upload id,
 * failure and cancel reasons, region) as a greenDAO entity with active-entity calls. A DAO
 * attaches it through __setDaoSession, which also fetches this entity's own DAO. delete, update
 * and refresh go through that DAO, and the part list is loaded through the session's
 * S3PartDbEntityDao. Until the entity is attached, or after a null session is set, those calls
 * throw DaoException. The part list is queried once and cached until resetS3PartDbEntityList
 * clears it.
 */
package com.melvofen.android.db.greendao;

import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * S3 upload metadata; its parts are S3PartDbEntity rows keyed by s3MetadataFkId.
 */
public class S3MetadataDbEntity {

    private Long id;
    private String bucket;
    private String file;
    private String folder;
    private String host;
    /**
     * Primitive, so it is 0 rather than null when an instance comes from the no-argument or
     * id-only constructor; the same holds for uploadedBytes.
     */
    private long fileSize;
    private long uploadedBytes;
    private String remoteProjectId;
    private String remoteVideoId;
    private String uploadId;
    private String remoteUserId;
    private String failureReason;
    private String cancelReason;
    private String region;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient S3MetadataDbEntityDao myDao;

    /**
     * Cached result of the part query. Null means not yet loaded or just reset, and the getter
     * queries again in that case.
     */
    private List<S3PartDbEntity> s3PartDbEntityList;

    public S3MetadataDbEntity() {
    }

    public S3MetadataDbEntity(Long id) {
        this.id = id;
    }

    /**
     * Takes every column value at once. Arguments are positional, so two adjacent strings swapped
     * by a caller still compile but land in the wrong fields.
     */
    public S3MetadataDbEntity(Long id, String bucket, String file, String folder, String host, long fileSize, long uploadedBytes, String remoteProjectId, String remoteVideoId, String uploadId, String remoteUserId, String failureReason, String cancelReason, String region) {
        this.id = id;
        this.bucket = bucket;
        this.file = file;
        this.folder = folder;
        this.host = host;
        this.fileSize = fileSize;
        this.uploadedBytes = uploadedBytes;
        this.remoteProjectId = remoteProjectId;
        this.remoteVideoId = remoteVideoId;
        this.uploadId = uploadId;
        this.remoteUserId = remoteUserId;
        this.failureReason = failureReason;
        this.cancelReason = cancelReason;
        this.region = region;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, which detaches the entity: delete, update and refresh
        // then throw DaoException.
        myDao = daoSession != null ? daoSession.getS3MetadataDbEntityDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getUploadedBytes() {
        return uploadedBytes;
    }

    public void setUploadedBytes(long uploadedBytes) {
        this.uploadedBytes = uploadedBytes;
    }

    public String getRemoteProjectId() {
        return remoteProjectId;
    }

    public void setRemoteProjectId(String remoteProjectId) {
        this.remoteProjectId = remoteProjectId;
    }

    public String getRemoteVideoId() {
        return remoteVideoId;
    }

    public void setRemoteVideoId(String remoteVideoId) {
        this.remoteVideoId = remoteVideoId;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public String getRemoteUserId() {
        return remoteUserId;
    }

    public void setRemoteUserId(String remoteUserId) {
        this.remoteUserId = remoteUserId;
    }

    public String getFailureReason() {
        return failureReason;
    }

    public void setFailureReason(String failureReason) {
        this.failureReason = failureReason;
    }

    public String getCancelReason() {
        return cancelReason;
    }

    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<S3PartDbEntity> getS3PartDbEntityList() {
        if (s3PartDbEntityList == null) {
            // Read into a local so the null check and the DAO lookup see the same session, even if
            // __setDaoSession runs at the same time.
            DaoSession session = daoSession;
            if (session == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            S3PartDbEntityDao targetDao = session.getS3PartDbEntityDao();
            // The query runs outside the lock, so two threads arriving together may both query;
            // only the first result stored is kept.
            List<S3PartDbEntity> s3PartDbEntityListNew = targetDao._queryS3MetadataDbEntity_S3PartDbEntityList(id);
            synchronized (this) {
                // Re-checked under the lock so that a list another thread stored in the meantime
                // is not replaced.
                if(s3PartDbEntityList == null) {
                    s3PartDbEntityList = s3PartDbEntityListNew;
                }
            }
        }
        // Later calls return the same cached list without querying, so parts inserted or deleted
        // afterwards stay invisible here until resetS3PartDbEntityList is called.
        return s3PartDbEntityList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetS3PartDbEntityList() {
        // Synchronized on this, the same lock the getter holds when storing, so a reset cannot
        // interleave with that store.
        s3PartDbEntityList = null;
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

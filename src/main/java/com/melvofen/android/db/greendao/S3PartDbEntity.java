/*
 * Plain holder for one row of the S3_PART_DB_ENTITY table, whose fields S3PartDbEntityDao binds to
 * and reads from columns in constructor-argument order.
 */
package com.melvofen.android.db.greendao;

public class S3PartDbEntity {

    /**
     * Null until the row is inserted; the DAO then sets the generated id.
     */
    private Long id;
    private String ETag;
    private String uploadingState;
    private int partNumber;
    /**
     * Row id of the owning metadata row; as a primitive it defaults to 0 when the no-argument
     * constructor is used.
     */
    private long s3MetadataFkId;

    public S3PartDbEntity() {
    }

    public S3PartDbEntity(Long id) {
        this.id = id;
    }

    public S3PartDbEntity(Long id, String ETag, String uploadingState, int partNumber, long s3MetadataFkId) {
        this.id = id;
        this.ETag = ETag;
        this.uploadingState = uploadingState;
        this.partNumber = partNumber;
        this.s3MetadataFkId = s3MetadataFkId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getETag() {
        return ETag;
    }

    public void setETag(String ETag) {
        this.ETag = ETag;
    }

    public String getUploadingState() {
        return uploadingState;
    }

    public void setUploadingState(String uploadingState) {
        this.uploadingState = uploadingState;
    }

    public int getPartNumber() {
        return partNumber;
    }

    public void setPartNumber(int partNumber) {
        this.partNumber = partNumber;
    }

    public long getS3MetadataFkId() {
        return s3MetadataFkId;
    }

    public void setS3MetadataFkId(long s3MetadataFkId) {
        this.s3MetadataFkId = s3MetadataFkId;
    }

}

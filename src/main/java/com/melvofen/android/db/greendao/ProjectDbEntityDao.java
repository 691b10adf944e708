/*
 * Maps ProjectDbEntity objects to rows of the PROJECT_DB_ENTITY SQLite table through greenDAO's
 * AbstractDao, which calls the hooks overridden here. bindValues writes an entity's 27 fields into
 * an insert or update statement, readEntity and readKey turn a cursor row back into fields, and
 * updateKeyAfterInsert stores the generated row id. Column order is the shared contract: the
 * Properties ordinals, the CREATE TABLE column list, the 1-based bind indices and the 0-based
 * cursor offsets all follow it. The deep-load methods build one SELECT with left joins to the
 * video, S3 metadata and presentation tables and split each joined row by column counts, so they
 * need the DaoSession given to the two-argument constructor.
 */
package com.melvofen.android.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.internal.SqlUtils;

/**
 * DAO for table "PROJECT_DB_ENTITY".
 */
public class ProjectDbEntityDao extends AbstractDao<ProjectDbEntity, Long> {

    /**
     * Table name, also written out literally in the SQL strings of createTable, dropTable and
     * getSelectDeep, so a rename has to change all of them together.
     */
    public static final String TABLENAME = "PROJECT_DB_ENTITY";

    /**
     * Properties of entity ProjectDbEntity, for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, field name, primary-key flag and column name.
         * The ordinal is the cursor offset readEntity uses and one less than the bind index
         * bindValues uses, so Id (ordinal 0) binds at 1 and IsImported (ordinal 26) at 27. Id is
         * the only key property, stored in the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Date properties are stored as INTEGER columns holding Date.getTime() milliseconds; a
         * stored 1000 reads back as one second past the epoch.
         */
        public final static Property CreationDate = new Property(1, Date.class, "creationDate", false, "CREATION_DATE");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property ThumbTime = new Property(3, Long.class, "thumbTime", false, "THUMB_TIME");
        public final static Property ThumbData = new Property(4, byte[].class, "thumbData", false, "THUMB_DATA");
        public final static Property RemoteId = new Property(5, String.class, "remoteId", false, "REMOTE_ID");
        public final static Property RemoteUserId = new Property(6, String.class, "remoteUserId", false, "REMOTE_USER_ID");
        public final static Property Uuid = new Property(7, String.class, "uuid", false, "UUID");
        /**
         * Primitive boolean properties (this one, IsProcessing and IsImported) map to INTEGER NOT
         * NULL columns holding 1 or 0, which is why readEntity reads them without a null check.
         */
        public final static Property IsTranscodedWithError = new Property(8, boolean.class, "isTranscodedWithError", false, "IS_TRANSCODED_WITH_ERROR");
        public final static Property CloudUploadedDate = new Property(9, Date.class, "cloudUploadedDate", false, "CLOUD_UPLOADED_DATE");
        public final static Property UploadingState = new Property(10, String.class, "uploadingState", false, "UPLOADING_STATE");
        public final static Property AuthorFirstName = new Property(11, String.class, "authorFirstName", false, "AUTHOR_FIRST_NAME");
        public final static Property AuthorLastName = new Property(12, String.class, "authorLastName", false, "AUTHOR_LAST_NAME");
        public final static Property PrivatePinCode = new Property(13, String.class, "privatePinCode", false, "PRIVATE_PIN_CODE");
        public final static Property RecordEvents = new Property(14, String.class, "recordEvents", false, "RECORD_EVENTS");
        public final static Property VideoFkId = new Property(15, Long.class, "videoFkId", false, "VIDEO_FK_ID");
        public final static Property S3MetadataFkId = new Property(16, Long.class, "s3MetadataFkId", false, "S3_METADATA_FK_ID");
        public final static Property PresentationFkId = new Property(17, Long.class, "presentationFkId", false, "PRESENTATION_FK_ID");
        public final static Property MelvofenUid = new Property(18, String.class, "melvofenUid", false, "MELVOFEN_UID");
        public final static Property MelvofenFirmware = new Property(19, String.class, "melvofenFirmware", false, "MELVOFEN_FIRMWARE");
        public final static Property MelvofenGeneration = new Property(20, Integer.class, "melvofenGeneration", false, "MELVOFEN_GENERATION");
        public final static Property IsProcessing = new Property(21, boolean.class, "isProcessing", false, "IS_PROCESSING");
        public final static Property DirectSharingDescription = new Property(22, String.class, "directSharingDescription", false, "DIRECT_SHARING_DESCRIPTION");
        public final static Property GroupSharingDescription = new Property(23, String.class, "groupSharingDescription", false, "GROUP_SHARING_DESCRIPTION");
        public final static Property WeblinkSharingDescription = new Property(24, String.class, "weblinkSharingDescription", false, "WEBLINK_SHARING_DESCRIPTION");
        public final static Property Intention = new Property(25, String.class, "intention", false, "INTENTION");
        public final static Property IsImported = new Property(26, boolean.class, "isImported", false, "IS_IMPORTED");
    }

    /**
     * Session used to reach the related DAOs in the deep queries and handed to every attached
     * entity; it stays null with the one-argument constructor, so deep queries require the
     * two-argument one.
     */
    private DaoSession daoSession;

    /**
     * Deep SELECT text, built on the first getSelectDeep call and reused afterwards.
     */
    private String selectDeep;

    /**
     * Creates a DAO without a session; daoSession stays null, so attachEntity hands entities null
     * and the deep-load methods cannot run.
     */
    public ProjectDbEntityDao(DaoConfig config) {
        super(config);
    }

    /**
     * Keeps its own reference to the session besides passing it to AbstractDao, because
     * attachEntity and the deep queries read it through this field.
     */
    public ProjectDbEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing instead of raising an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // REMOTE_ID is UNIQUE, so writing a non-null remoteId already held by another row fails
        // with a constraint error, while SQLite still lets many rows keep it NULL. _id uses
        // AUTOINCREMENT, so SQLite does not hand out ids of deleted rows again.
        db.execSQL("CREATE TABLE " + constraint + "\"PROJECT_DB_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CREATION_DATE\" INTEGER," + // 1: creationDate
                "\"NAME\" TEXT," + // 2: name
                "\"THUMB_TIME\" INTEGER," + // 3: thumbTime
                "\"THUMB_DATA\" BLOB," + // 4: thumbData
                "\"REMOTE_ID\" TEXT UNIQUE ," + // 5: remoteId
                "\"REMOTE_USER_ID\" TEXT," + // 6: remoteUserId
                "\"UUID\" TEXT," + // 7: uuid
                "\"IS_TRANSCODED_WITH_ERROR\" INTEGER NOT NULL ," + // 8: isTranscodedWithError
                "\"CLOUD_UPLOADED_DATE\" INTEGER," + // 9: cloudUploadedDate
                "\"UPLOADING_STATE\" TEXT," + // 10: uploadingState
                "\"AUTHOR_FIRST_NAME\" TEXT," + // 11: authorFirstName
                "\"AUTHOR_LAST_NAME\" TEXT," + // 12: authorLastName
                "\"PRIVATE_PIN_CODE\" TEXT," + // 13: privatePinCode
                "\"RECORD_EVENTS\" TEXT," + // 14: recordEvents
                "\"VIDEO_FK_ID\" INTEGER," + // 15: videoFkId
                "\"S3_METADATA_FK_ID\" INTEGER," + // 16: s3MetadataFkId
                "\"PRESENTATION_FK_ID\" INTEGER," + // 17: presentationFkId
                "\"MELVOFEN_UID\" TEXT," + // 18: melvofenUid
                "\"MELVOFEN_FIRMWARE\" TEXT," + // 19: melvofenFirmware
                "\"MELVOFEN_GENERATION\" INTEGER," + // 20: melvofenGeneration
                "\"IS_PROCESSING\" INTEGER NOT NULL ," + // 21: isProcessing
                "\"DIRECT_SHARING_DESCRIPTION\" TEXT," + // 22: directSharingDescription
                "\"GROUP_SHARING_DESCRIPTION\" TEXT," + // 23: groupSharingDescription
                "\"WEBLINK_SHARING_DESCRIPTION\" TEXT," + // 24: weblinkSharingDescription
                "\"INTENTION\" TEXT," + // 25: intention
                "\"IS_IMPORTED\" INTEGER NOT NULL );"); // 26: isImported
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists adds IF EXISTS so dropping a table that is not there raises no error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PROJECT_DB_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, ProjectDbEntity entity) {
        // Clearing first resets every slot to NULL, so a null field that is skipped below is
        // written as NULL rather than keeping a value bound for an earlier entity on the same
        // statement.
        stmt.clearBindings();
 
        // A null id leaves slot 1 NULL, which makes SQLite pick the next _id on insert;
        // updateKeyAfterInsert then copies that value back into the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        java.util.Date creationDate = entity.getCreationDate();
        if (creationDate != null) {
            // Dates go in as epoch milliseconds, the inverse of the new Date(long) in readEntity.
            stmt.bindLong(2, creationDate.getTime());
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        Long thumbTime = entity.getThumbTime();
        if (thumbTime != null) {
            stmt.bindLong(4, thumbTime);
        }
 
        byte[] thumbData = entity.getThumbData();
        if (thumbData != null) {
            // Bytes go in as a BLOB and come back through getBlob in readEntity.
            stmt.bindBlob(5, thumbData);
        }
 
        String remoteId = entity.getRemoteId();
        if (remoteId != null) {
            stmt.bindString(6, remoteId);
        }
 
        String remoteUserId = entity.getRemoteUserId();
        if (remoteUserId != null) {
            stmt.bindString(7, remoteUserId);
        }
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(8, uuid);
        }
        // The primitive flag is never skipped: true binds 1L and false 0L, satisfying the NOT NULL
        // column.
        stmt.bindLong(9, entity.getIsTranscodedWithError() ? 1L: 0L);
 
        java.util.Date cloudUploadedDate = entity.getCloudUploadedDate();
        if (cloudUploadedDate != null) {
            stmt.bindLong(10, cloudUploadedDate.getTime());
        }
 
        String uploadingState = entity.getUploadingState();
        if (uploadingState != null) {
            stmt.bindString(11, uploadingState);
        }
 
        String authorFirstName = entity.getAuthorFirstName();
        if (authorFirstName != null) {
            stmt.bindString(12, authorFirstName);
        }
 
        String authorLastName = entity.getAuthorLastName();
        if (authorLastName != null) {
            stmt.bindString(13, authorLastName);
        }
 
        String privatePinCode = entity.getPrivatePinCode();
        if (privatePinCode != null) {
            stmt.bindString(14, privatePinCode);
        }
 
        String recordEvents = entity.getRecordEvents();
        if (recordEvents != null) {
            stmt.bindString(15, recordEvents);
        }
 
        Long videoFkId = entity.getVideoFkId();
        if (videoFkId != null) {
            stmt.bindLong(16, videoFkId);
        }
 
        Long s3MetadataFkId = entity.getS3MetadataFkId();
        if (s3MetadataFkId != null) {
            stmt.bindLong(17, s3MetadataFkId);
        }
 
        Long presentationFkId = entity.getPresentationFkId();
        if (presentationFkId != null) {
            stmt.bindLong(18, presentationFkId);
        }
 
        String melvofenUid = entity.getMelvofenUid();
        if (melvofenUid != null) {
            stmt.bindString(19, melvofenUid);
        }
 
        String melvofenFirmware = entity.getMelvofenFirmware();
        if (melvofenFirmware != null) {
            stmt.bindString(20, melvofenFirmware);
        }
 
        Integer melvofenGeneration = entity.getMelvofenGeneration();
        if (melvofenGeneration != null) {
            // The Integer widens to long for binding; readEntity reads it back with getInt.
            stmt.bindLong(21, melvofenGeneration);
        }
        stmt.bindLong(22, entity.getIsProcessing() ? 1L: 0L);
 
        String directSharingDescription = entity.getDirectSharingDescription();
        if (directSharingDescription != null) {
            stmt.bindString(23, directSharingDescription);
        }
 
        String groupSharingDescription = entity.getGroupSharingDescription();
        if (groupSharingDescription != null) {
            stmt.bindString(24, groupSharingDescription);
        }
 
        String weblinkSharingDescription = entity.getWeblinkSharingDescription();
        if (weblinkSharingDescription != null) {
            stmt.bindString(25, weblinkSharingDescription);
        }
 
        String intention = entity.getIntention();
        if (intention != null) {
            stmt.bindString(26, intention);
        }
        // Last slot, 27, matching ordinal 26 of IsImported.
        stmt.bindLong(27, entity.getIsImported() ? 1L: 0L);
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, ProjectDbEntity entity) {
        // Same binding as the DatabaseStatement overload but for Android's SQLiteStatement;
        // AbstractDao may call either, so the two must keep the same indices, null handling and
        // conversions.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        java.util.Date creationDate = entity.getCreationDate();
        if (creationDate != null) {
            stmt.bindLong(2, creationDate.getTime());
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        Long thumbTime = entity.getThumbTime();
        if (thumbTime != null) {
            stmt.bindLong(4, thumbTime);
        }
 
        byte[] thumbData = entity.getThumbData();
        if (thumbData != null) {
            stmt.bindBlob(5, thumbData);
        }
 
        String remoteId = entity.getRemoteId();
        if (remoteId != null) {
            stmt.bindString(6, remoteId);
        }
 
        String remoteUserId = entity.getRemoteUserId();
        if (remoteUserId != null) {
            stmt.bindString(7, remoteUserId);
        }
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(8, uuid);
        }
        stmt.bindLong(9, entity.getIsTranscodedWithError() ? 1L: 0L);
 
        java.util.Date cloudUploadedDate = entity.getCloudUploadedDate();
        if (cloudUploadedDate != null) {
            stmt.bindLong(10, cloudUploadedDate.getTime());
        }
 
        String uploadingState = entity.getUploadingState();
        if (uploadingState != null) {
            stmt.bindString(11, uploadingState);
        }
 
        String authorFirstName = entity.getAuthorFirstName();
        if (authorFirstName != null) {
            stmt.bindString(12, authorFirstName);
        }
 
        String authorLastName = entity.getAuthorLastName();
        if (authorLastName != null) {
            stmt.bindString(13, authorLastName);
        }
 
        String privatePinCode = entity.getPrivatePinCode();
        if (privatePinCode != null) {
            stmt.bindString(14, privatePinCode);
        }
 
        String recordEvents = entity.getRecordEvents();
        if (recordEvents != null) {
            stmt.bindString(15, recordEvents);
        }
 
        Long videoFkId = entity.getVideoFkId();
        if (videoFkId != null) {
            stmt.bindLong(16, videoFkId);
        }
 
        Long s3MetadataFkId = entity.getS3MetadataFkId();
        if (s3MetadataFkId != null) {
            stmt.bindLong(17, s3MetadataFkId);
        }
 
        Long presentationFkId = entity.getPresentationFkId();
        if (presentationFkId != null) {
            stmt.bindLong(18, presentationFkId);
        }
 
        String melvofenUid = entity.getMelvofenUid();
        if (melvofenUid != null) {
            stmt.bindString(19, melvofenUid);
        }
 
        String melvofenFirmware = entity.getMelvofenFirmware();
        if (melvofenFirmware != null) {
            stmt.bindString(20, melvofenFirmware);
        }
 
        Integer melvofenGeneration = entity.getMelvofenGeneration();
        if (melvofenGeneration != null) {
            stmt.bindLong(21, melvofenGeneration);
        }
        stmt.bindLong(22, entity.getIsProcessing() ? 1L: 0L);
 
        String directSharingDescription = entity.getDirectSharingDescription();
        if (directSharingDescription != null) {
            stmt.bindString(23, directSharingDescription);
        }
 
        String groupSharingDescription = entity.getGroupSharingDescription();
        if (groupSharingDescription != null) {
            stmt.bindString(24, groupSharingDescription);
        }
 
        String weblinkSharingDescription = entity.getWeblinkSharingDescription();
        if (weblinkSharingDescription != null) {
            stmt.bindString(25, weblinkSharingDescription);
        }
 
        String intention = entity.getIntention();
        if (intention != null) {
            stmt.bindString(26, intention);
        }
        stmt.bindLong(27, entity.getIsImported() ? 1L: 0L);
    }

    @Override
    public final void attachEntity(ProjectDbEntity entity) {
        // Runs the base attach first, then gives the entity this DAO's daoSession, which is null
        // if the one-argument constructor was used.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0 relative to offset; a NULL there yields a null key rather than
        // whatever getLong would return for NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ProjectDbEntity readEntity(Cursor cursor, int offset) {
        // Builds a new entity through its all-fields constructor with arguments in column order,
        // each read at offset plus its ordinal, so the same code works whether this table's
        // columns start at 0 or later in a joined row. Nullable columns are checked with isNull
        // first; the three boolean columns are NOT NULL and read as getShort != 0, so any non-zero
        // stored value gives true.
        ProjectDbEntity entity = new ProjectDbEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // creationDate
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // thumbTime
            cursor.isNull(offset + 4) ? null : cursor.getBlob(offset + 4), // thumbData
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // remoteId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // remoteUserId
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // uuid
            cursor.getShort(offset + 8) != 0, // isTranscodedWithError
            cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)), // cloudUploadedDate
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // uploadingState
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // authorFirstName
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // authorLastName
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // privatePinCode
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // recordEvents
            cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15), // videoFkId
            cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16), // s3MetadataFkId
            cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17), // presentationFkId
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // melvofenUid
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // melvofenFirmware
            cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20), // melvofenGeneration
            cursor.getShort(offset + 21) != 0, // isProcessing
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // directSharingDescription
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // groupSharingDescription
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // weblinkSharingDescription
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // intention
            cursor.getShort(offset + 26) != 0 // isImported
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ProjectDbEntity entity, int offset) {
        // Overwrites every field of an existing instance from the row, with the same offsets and
        // conversions as the constructing overload, so the instance is updated in place instead of
        // replaced.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCreationDate(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setThumbTime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setThumbData(cursor.isNull(offset + 4) ? null : cursor.getBlob(offset + 4));
        entity.setRemoteId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRemoteUserId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUuid(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setIsTranscodedWithError(cursor.getShort(offset + 8) != 0);
        entity.setCloudUploadedDate(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
        entity.setUploadingState(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setAuthorFirstName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setAuthorLastName(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setPrivatePinCode(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setRecordEvents(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setVideoFkId(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
        entity.setS3MetadataFkId(cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16));
        entity.setPresentationFkId(cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17));
        entity.setMelvofenUid(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setMelvofenFirmware(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setMelvofenGeneration(cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20));
        entity.setIsProcessing(cursor.getShort(offset + 21) != 0);
        entity.setDirectSharingDescription(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setGroupSharingDescription(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setWeblinkSharingDescription(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setIntention(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setIsImported(cursor.getShort(offset + 26) != 0);
     }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(ProjectDbEntity entity, long rowId) {
        // For an INTEGER PRIMARY KEY column SQLite's row id is the _id value itself, so rowId
        // becomes the entity's id directly.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ProjectDbEntity entity) {
        // Null-safe: a null entity gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao run UPDATE statements for this entity type.
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public boolean hasKey(ProjectDbEntity entity) {
        // Unlike getKey this dereferences the entity, so entity must not be null; a null id means
        // the entity has no key yet.
        return entity.getId() != null;
    }

    public String getSelectDeep() {
        // Built once and cached. The column order here, project columns then video, S3 metadata
        // and presentation, is exactly the order loadCurrentDeep relies on when it advances its
        // offset, so both must change together.
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getVideoDbEntityDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getS3MetadataDbEntityDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T2", daoSession.getPresentationDbEntityDao().getAllColumns());
            builder.append(" FROM PROJECT_DB_ENTITY T");
            // LEFT JOIN keeps project rows whose foreign key is NULL or matches nothing; the
            // joined table's columns then come back NULL for that row.
            builder.append(" LEFT JOIN VIDEO_DB_ENTITY T0 ON T.\"VIDEO_FK_ID\"=T0.\"_id\"");
            builder.append(" LEFT JOIN S3_METADATA_DB_ENTITY T1 ON T.\"S3_METADATA_FK_ID\"=T1.\"_id\"");
            builder.append(" LEFT JOIN PRESENTATION_DB_ENTITY T2 ON T.\"PRESENTATION_FK_ID\"=T2.\"_id\"");
            // The trailing space lets callers append a clause directly, as loadDeep and queryDeep
            // do.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    public ProjectDbEntity loadCurrentDeep(Cursor cursor, boolean lock) {
        // Project columns start at offset 0; lock is passed through so the identity-scope lock is
        // taken here only when the caller does not already hold it.
        ProjectDbEntity entity = loadCurrent(cursor, 0, lock);
        // Worked example: the project table has 27 columns, so the video block starts at 27; if
        // the video DAO had 10 columns, the S3 metadata block would start at 37, and presentation
        // after S3's own count.
        int offset = getAllColumns().length;

        // loadCurrentOther reads the related entity from its block at the current offset, and the
        // result is stored on the project entity as returned.
        VideoDbEntity videoDbEntity = loadCurrentOther(daoSession.getVideoDbEntityDao(), cursor, offset);
        entity.setVideoDbEntity(videoDbEntity);
        offset += daoSession.getVideoDbEntityDao().getAllColumns().length;

        S3MetadataDbEntity s3MetadataDbEntity = loadCurrentOther(daoSession.getS3MetadataDbEntityDao(), cursor, offset);
        entity.setS3MetadataDbEntity(s3MetadataDbEntity);
        offset += daoSession.getS3MetadataDbEntityDao().getAllColumns().length;

        // Last block, so the offset is not advanced again.
        PresentationDbEntity presentationDbEntity = loadCurrentOther(daoSession.getPresentationDbEntityDao(), cursor, offset);
        entity.setPresentationDbEntity(presentationDbEntity);

        return entity;    
    }

    public ProjectDbEntity loadDeep(Long key) {
        // The WHERE built below binds a single key value, so it only fits a one-column primary
        // key, which assertSinglePk checks.
        assertSinglePk();
        // A null key returns null without querying the database.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Adds a T-qualified equals-placeholder condition for each primary key column; the T alias
        // is the project table's alias in getSelectDeep.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key is bound as text because rawQuery only takes String arguments; SQLite converts
        // it for comparison with the INTEGER _id through the column's numeric affinity.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // Zero rows returns null; a second row makes isLast false and throws with the row
            // count in the message.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock is true because this single load does not already hold the identity-scope lock.
            return loadCurrentDeep(cursor, true);
        } finally {
            // Closed in finally so the cursor is released on the null return and on the exception
            // as well.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new ProjectDbEntity objects. */
    public List<ProjectDbEntity> loadAllDeepFromCursor(Cursor cursor) {
        // count presizes the list, and a cursor with 0 rows fails moveToFirst and returns an empty
        // list without touching the identity scope.
        int count = cursor.getCount();
        List<ProjectDbEntity> list = new ArrayList<ProjectDbEntity>(count);
        
        if (cursor.moveToFirst()) {
            // When an identity scope exists it is locked once around the whole loop and reserves
            // room for count entries, which is why each loadCurrentDeep call passes lock false.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Unlocking in finally keeps a failing row from leaving the scope locked; the
                // cursor itself stays open for the caller to close.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    public List<ProjectDbEntity> loadDeepAllAndCloseCursor(Cursor cursor) {
        // Wrapper that closes the cursor whether reading succeeds or throws.
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<ProjectDbEntity> queryDeep(String where, String... selectionArg) {
        // where is appended right after the trailing space of the deep SELECT, so it must start
        // with a keyword such as WHERE or ORDER BY and refer to columns through the aliases T, T0,
        // T1 and T2, for example WHERE T."REMOTE_ID"=? with one selectionArg; the returned cursor
        // is always closed.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}

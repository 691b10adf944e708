/*
 * Maps S3MetadataDbEntity objects to rows of the S3_METADATA_DB_ENTITY table on top of greenDAO's
 * AbstractDao, keyed by a Long row id. createTable and dropTable manage the schema. The two
 * bindValues methods copy an entity's fields into a statement, and the two readEntity methods copy
 * a cursor row back into a new or an existing entity. Both directions follow the order fixed in
 * Properties: property ordinal n is cursor column offset + n and bind parameter n + 1. After an
 * insert, updateKeyAfterInsert writes the generated row id back, and attachEntity hands the stored
 * session to each entity the DAO manages.
 */
package com.melvofen.android.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "S3_METADATA_DB_ENTITY".
 */
public class S3MetadataDbEntityDao extends AbstractDao<S3MetadataDbEntity, Long> {

    /**
     * Table name as used in the SQL below; createTable and dropTable spell it out literally rather
     * than reading this constant, so the two must change together.
     */
    public static final String TABLENAME = "S3_METADATA_DB_ENTITY";

    /**
     * Properties of entity S3MetadataDbEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the ordinal that readEntity adds to the cursor offset and
         * that bindValues uses plus one as the parameter index; Id is the only primary key and
         * maps to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Bucket = new Property(1, String.class, "bucket", false, "BUCKET");
        public final static Property File = new Property(2, String.class, "file", false, "FILE");
        public final static Property Folder = new Property(3, String.class, "folder", false, "FOLDER");
        public final static Property Host = new Property(4, String.class, "host", false, "HOST");
        /**
         * FileSize and UploadedBytes are primitive long, so they cannot be null and are read and
         * bound without null checks.
         */
        public final static Property FileSize = new Property(5, long.class, "fileSize", false, "FILE_SIZE");
        public final static Property UploadedBytes = new Property(6, long.class, "uploadedBytes", false, "UPLOADED_BYTES");
        public final static Property RemoteProjectId = new Property(7, String.class, "remoteProjectId", false, "REMOTE_PROJECT_ID");
        public final static Property RemoteVideoId = new Property(8, String.class, "remoteVideoId", false, "REMOTE_VIDEO_ID");
        public final static Property UploadId = new Property(9, String.class, "uploadId", false, "UPLOAD_ID");
        public final static Property RemoteUserId = new Property(10, String.class, "remoteUserId", false, "REMOTE_USER_ID");
        public final static Property FailureReason = new Property(11, String.class, "failureReason", false, "FAILURE_REASON");
        public final static Property CancelReason = new Property(12, String.class, "cancelReason", false, "CANCEL_REASON");
        public final static Property Region = new Property(13, String.class, "region", false, "REGION");
    }

    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null,
     * and attachEntity then passes null on to entities.
     */
    private DaoSession daoSession;

    public S3MetadataDbEntityDao(DaoConfig config) {
        super(config);
    }

    public S3MetadataDbEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing on a database that already has the table
        // instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns are created in Properties ordinal order; _id is INTEGER PRIMARY KEY
        // AUTOINCREMENT, so an insert with no id bound gets a fresh id that is never reused, the
        // first eight data columns are NOT NULL and the last five accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"S3_METADATA_DB_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"BUCKET\" TEXT NOT NULL ," + // 1: bucket
                "\"FILE\" TEXT NOT NULL ," + // 2: file
                "\"FOLDER\" TEXT NOT NULL ," + // 3: folder
                "\"HOST\" TEXT NOT NULL ," + // 4: host
                "\"FILE_SIZE\" INTEGER NOT NULL ," + // 5: fileSize
                "\"UPLOADED_BYTES\" INTEGER NOT NULL ," + // 6: uploadedBytes
                "\"REMOTE_PROJECT_ID\" TEXT NOT NULL ," + // 7: remoteProjectId
                "\"REMOTE_VIDEO_ID\" TEXT NOT NULL ," + // 8: remoteVideoId
                "\"UPLOAD_ID\" TEXT," + // 9: uploadId
                "\"REMOTE_USER_ID\" TEXT," + // 10: remoteUserId
                "\"FAILURE_REASON\" TEXT," + // 11: failureReason
                "\"CANCEL_REASON\" TEXT," + // 12: cancelReason
                "\"REGION\" TEXT);"); // 13: region
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists, dropping a table that is absent does not fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"S3_METADATA_DB_ENTITY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(DatabaseStatement stmt, S3MetadataDbEntity entity) {
        // Cleared first because nullable fields are bound only when non-null; on a reused
        // statement a skipped field would otherwise keep the value bound for an earlier entity
        // instead of NULL.
        stmt.clearBindings();

        // A null id is left unbound so the column receives NULL and SQLite assigns the row id;
        // bind positions are one-based, one past each property ordinal.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // These columns are bound without a null check and are NOT NULL in the table, so bucket,
        // file, folder, host and both remote ids must be set before the entity is written.
        stmt.bindString(2, entity.getBucket());
        stmt.bindString(3, entity.getFile());
        stmt.bindString(4, entity.getFolder());
        stmt.bindString(5, entity.getHost());
        stmt.bindLong(6, entity.getFileSize());
        stmt.bindLong(7, entity.getUploadedBytes());
        stmt.bindString(8, entity.getRemoteProjectId());
        stmt.bindString(9, entity.getRemoteVideoId());

        // The five optional text columns are bound only when present and otherwise stay NULL after
        // clearBindings; for example region, at ordinal 13, goes to parameter 14.
        String uploadId = entity.getUploadId();
        if (uploadId != null) {
            stmt.bindString(10, uploadId);
        }

        String remoteUserId = entity.getRemoteUserId();
        if (remoteUserId != null) {
            stmt.bindString(11, remoteUserId);
        }

        String failureReason = entity.getFailureReason();
        if (failureReason != null) {
            stmt.bindString(12, failureReason);
        }

        String cancelReason = entity.getCancelReason();
        if (cancelReason != null) {
            stmt.bindString(13, cancelReason);
        }

        String region = entity.getRegion();
        if (region != null) {
            stmt.bindString(14, region);
        }
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(SQLiteStatement stmt, S3MetadataDbEntity entity) {
        // Same binding as the DatabaseStatement overload, for the platform SQLiteStatement; both
        // must stay in step whenever a column is added or moved.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getBucket());
        stmt.bindString(3, entity.getFile());
        stmt.bindString(4, entity.getFolder());
        stmt.bindString(5, entity.getHost());
        stmt.bindLong(6, entity.getFileSize());
        stmt.bindLong(7, entity.getUploadedBytes());
        stmt.bindString(8, entity.getRemoteProjectId());
        stmt.bindString(9, entity.getRemoteVideoId());

        String uploadId = entity.getUploadId();
        if (uploadId != null) {
            stmt.bindString(10, uploadId);
        }

        String remoteUserId = entity.getRemoteUserId();
        if (remoteUserId != null) {
            stmt.bindString(11, remoteUserId);
        }

        String failureReason = entity.getFailureReason();
        if (failureReason != null) {
            stmt.bindString(12, failureReason);
        }

        String cancelReason = entity.getCancelReason();
        if (cancelReason != null) {
            stmt.bindString(13, cancelReason);
        }

        String region = entity.getRegion();
        if (region != null) {
            stmt.bindString(14, region);
        }
    }

    @Override
    public final void attachEntity(S3MetadataDbEntity entity) {
        super.attachEntity(entity);
        // Runs after the base class has registered the entity and gives it this DAO's session,
        // which is null when the one-argument constructor was used.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column offset + 0; a NULL there yields null rather than the 0 that getLong
        // would return.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public S3MetadataDbEntity readEntity(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor, so with offset 3 the id
        // comes from column 3 and region from column 16; NOT NULL columns are read directly, and
        // nullable ones are checked with isNull first.
        S3MetadataDbEntity entity = new S3MetadataDbEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // bucket
            cursor.getString(offset + 2), // file
            cursor.getString(offset + 3), // folder
            cursor.getString(offset + 4), // host
            cursor.getLong(offset + 5), // fileSize
            cursor.getLong(offset + 6), // uploadedBytes
            cursor.getString(offset + 7), // remoteProjectId
            cursor.getString(offset + 8), // remoteVideoId
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // uploadId
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // remoteUserId
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // failureReason
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // cancelReason
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13) // region
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, S3MetadataDbEntity entity, int offset) {
        // Fills an existing entity in place, using the same column mapping as the
        // constructor-based overload and overwriting every field including the id.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBucket(cursor.getString(offset + 1));
        entity.setFile(cursor.getString(offset + 2));
        entity.setFolder(cursor.getString(offset + 3));
        entity.setHost(cursor.getString(offset + 4));
        entity.setFileSize(cursor.getLong(offset + 5));
        entity.setUploadedBytes(cursor.getLong(offset + 6));
        entity.setRemoteProjectId(cursor.getString(offset + 7));
        entity.setRemoteVideoId(cursor.getString(offset + 8));
        entity.setUploadId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setRemoteUserId(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setFailureReason(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setCancelReason(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setRegion(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
     }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(S3MetadataDbEntity entity, long rowId) {
        // rowId is the id SQLite generated for the insert; storing it makes hasKey true, so later
        // update and delete calls can find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(S3MetadataDbEntity entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(S3MetadataDbEntity entity) {
        // The entity must not be null here; a null id means the row has not been inserted yet.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    public final boolean isEntityUpdateable() {
        // True because the entity has setters, which lets the in-place readEntity overload refresh
        // an existing object.
        return true;
    }
    
}

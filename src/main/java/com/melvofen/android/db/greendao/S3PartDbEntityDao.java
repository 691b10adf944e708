/*
 * Maps S3PartDbEntity objects to the S3_PART_DB_ENTITY table through greenDAO's AbstractDao, keyed
 * by a Long row id. It creates and drops the table. It binds entity fields into statements at
 * property ordinal plus one and reads them back from a cursor at offset plus ordinal. It also
 * offers a lookup of every part whose S3_METADATA_FK_ID equals a given metadata id, through a
 * query built once and reused.
 */
package com.melvofen.android.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "S3_PART_DB_ENTITY".
 */
public class S3PartDbEntityDao extends AbstractDao<S3PartDbEntity, Long> {

    public static final String TABLENAME = "S3_PART_DB_ENTITY";

    /**
     * Properties of entity S3PartDbEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ETag = new Property(1, String.class, "ETag", false, "ETAG");
        public final static Property UploadingState = new Property(2, String.class, "uploadingState", false, "UPLOADING_STATE");
        public final static Property PartNumber = new Property(3, int.class, "partNumber", false, "PART_NUMBER");
        public final static Property S3MetadataFkId = new Property(4, long.class, "s3MetadataFkId", false, "S3_METADATA_FK_ID");
    }

    /**
     * Template query built on first use by the part lookup below and shared by all threads
     * afterwards; the check that builds it runs under this DAO's monitor.
     */
    private Query<S3PartDbEntity> s3MetadataDbEntity_S3PartDbEntityListQuery;

    public S3PartDbEntityDao(DaoConfig config) {
        super(config);
    }

    /**
     * The session goes only to the base class; no field here stores it and no attachEntity
     * override passes it to entities.
     */
    public S3PartDbEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order matches the Properties ordinals; only UPLOADING_STATE accepts NULL, and _id
        // is AUTOINCREMENT, so inserts without an id get a fresh one.
        db.execSQL("CREATE TABLE " + constraint + "\"S3_PART_DB_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ETAG\" TEXT NOT NULL ," + // 1: ETag
                "\"UPLOADING_STATE\" TEXT," + // 2: uploadingState
                "\"PART_NUMBER\" INTEGER NOT NULL ," + // 3: partNumber
                "\"S3_METADATA_FK_ID\" INTEGER NOT NULL );"); // 4: s3MetadataFkId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"S3_PART_DB_ENTITY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(DatabaseStatement stmt, S3PartDbEntity entity) {
        // Cleared first so that a null uploadingState leaves parameter 3 as NULL instead of a
        // value bound for an earlier entity on a reused statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // ETAG is NOT NULL in the table and is bound without a check, so the entity's ETag must be
        // set before writing.
        stmt.bindString(2, entity.getETag());

        String uploadingState = entity.getUploadingState();
        if (uploadingState != null) {
            stmt.bindString(3, uploadingState);
        }
        // partNumber is an int widened to long for bindLong, and the foreign key is bound as
        // given, which is 0 if it was never set.
        stmt.bindLong(4, entity.getPartNumber());
        stmt.bindLong(5, entity.getS3MetadataFkId());
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(SQLiteStatement stmt, S3PartDbEntity entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getETag());

        String uploadingState = entity.getUploadingState();
        if (uploadingState != null) {
            stmt.bindString(3, uploadingState);
        }
        stmt.bindLong(4, entity.getPartNumber());
        stmt.bindLong(5, entity.getS3MetadataFkId());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public S3PartDbEntity readEntity(Cursor cursor, int offset) {
        // With offset 0 the columns are read as 0 id, 1 ETag, 2 uploadingState, 3 partNumber and 4
        // foreign key; only id and uploadingState are checked for NULL first.
        S3PartDbEntity entity = new S3PartDbEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // ETag
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // uploadingState
            cursor.getInt(offset + 3), // partNumber
            cursor.getLong(offset + 4) // s3MetadataFkId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, S3PartDbEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setETag(cursor.getString(offset + 1));
        entity.setUploadingState(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPartNumber(cursor.getInt(offset + 3));
        entity.setS3MetadataFkId(cursor.getLong(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(S3PartDbEntity entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(S3PartDbEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(S3PartDbEntity entity) {
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    public final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the to-many relationship of S3MetadataDbEntity to its parts. */
    public List<S3PartDbEntity> _queryS3MetadataDbEntity_S3PartDbEntityList(long s3MetadataFkId) {
        // The template is created at most once: the check and the build run under this DAO's lock,
        // so two threads cannot both build it.
        synchronized (this) {
            if (s3MetadataDbEntity_S3PartDbEntityListQuery == null) {
                QueryBuilder<S3PartDbEntity> queryBuilder = queryBuilder();
                // The null in eq only reserves parameter 0 in the WHERE clause; the real foreign
                // key is set on each call below.
                queryBuilder.where(Properties.S3MetadataFkId.eq(null));
                s3MetadataDbEntity_S3PartDbEntityListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives the calling thread its own query instance, so setting parameter 0
        // here does not change the value another thread is using; for example, passing 42 lists
        // every part row whose S3_METADATA_FK_ID is 42.
        Query<S3PartDbEntity> query = s3MetadataDbEntity_S3PartDbEntityListQuery.forCurrentThread();
        query.setParameter(0, s3MetadataFkId);
        return query.list();
    }

}

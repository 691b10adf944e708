/*
 * Maps VideoDbEntity objects to rows of the VIDEO_DB_ENTITY table for greenDAO's AbstractDao,
 * keyed by the Long id stored in column _id. The Properties ordinals 0 to 6, the column order in
 * createTable, the 1-based indices in bindValues and the cursor offsets in readEntity all follow
 * one column order, so they must change together. When built with a DaoSession, attachEntity
 * passes that session to each attached entity so its relation getters and its delete, update and
 * refresh calls can work. After an insert, updateKeyAfterInsert writes the new row id back into
 * the entity.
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
 * DAO for table "VIDEO_DB_ENTITY".
*/
public class VideoDbEntityDao extends AbstractDao<VideoDbEntity, Long> {

    public static final String TABLENAME = "VIDEO_DB_ENTITY";

    /**
     * Properties of entity VideoDbEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key (the fourth argument is true), and its column is "_id"
         * rather than "ID", matching createTable.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CameraType = new Property(1, String.class, "cameraType", false, "CAMERA_TYPE");
        public final static Property MicrophoneType = new Property(2, String.class, "microphoneType", false, "MICROPHONE_TYPE");
        public final static Property SimpleFileName = new Property(3, String.class, "simpleFileName", false, "SIMPLE_FILE_NAME");
        public final static Property FullFileName = new Property(4, String.class, "fullFileName", false, "FULL_FILE_NAME");
        public final static Property RelatedFiles = new Property(5, String.class, "relatedFiles", false, "RELATED_FILES");
        public final static Property Duration = new Property(6, Long.class, "duration", false, "DURATION");
    }

    /**
     * Stays null when the one-argument constructor is used; attached entities then get a null
     * session, and their relation getters throw DaoException("Entity is detached from DAO
     * context").
     */
    private DaoSession daoSession;


    public VideoDbEntityDao(DaoConfig config) {
        super(config);
    }
    
    public VideoDbEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "VIDEO_DB_ENTITY"
        // (...), so running it against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        final StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE ");
        builder.append(constraint);
        builder.append("\"");
        builder.append(TABLENAME);
        builder.append("\"");
        builder.append(" (");
        // INTEGER PRIMARY KEY makes _id an alias of SQLite's rowid, which is why the rowId given
        // to updateKeyAfterInsert is the entity's id; AUTOINCREMENT keeps ids of deleted rows from
        // being reused.
        builder.append("\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,");
        builder.append("\"CAMERA_TYPE\" TEXT,");
        builder.append("\"MICROPHONE_TYPE\" TEXT,");
        builder.append("\"SIMPLE_FILE_NAME\" TEXT,");
        builder.append("\"FULL_FILE_NAME\" TEXT,");
        builder.append("\"RELATED_FILES\" TEXT,");
        // The last column has no trailing comma, because the closing ");" follows directly.
        builder.append("\"DURATION\" INTEGER");
        builder.append(");");
        db.execSQL(builder.toString());
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true this gives DROP TABLE IF EXISTS "VIDEO_DB_ENTITY".
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + TABLENAME + "\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, VideoDbEntity entity) {
        // Null fields are skipped rather than bound, so clearing first is what leaves them NULL;
        // without it a reused statement would keep the previous entity's value in that slot.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indices are 1-based, one more than the Property ordinal. A null id leaves slot
            // 1 NULL, so SQLite assigns a new id on insert.
            stmt.bindLong(1, id);
        }
 
        String cameraType = entity.getCameraType();
        if (cameraType != null) {
            stmt.bindString(2, cameraType);
        }
 
        String microphoneType = entity.getMicrophoneType();
        if (microphoneType != null) {
            stmt.bindString(3, microphoneType);
        }
 
        String simpleFileName = entity.getSimpleFileName();
        if (simpleFileName != null) {
            stmt.bindString(4, simpleFileName);
        }
 
        String fullFileName = entity.getFullFileName();
        if (fullFileName != null) {
            stmt.bindString(5, fullFileName);
        }
 
        String relatedFiles = entity.getRelatedFiles();
        if (relatedFiles != null) {
            stmt.bindString(6, relatedFiles);
        }
 
        Long duration = entity.getDuration();
        if (duration != null) {
            stmt.bindLong(7, duration);
        }
    }

    /**
     * Does the same binding as the DatabaseStatement overload, but on a raw Android
     * SQLiteStatement; both overloads must stay in step.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, VideoDbEntity entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String cameraType = entity.getCameraType();
        if (cameraType != null) {
            stmt.bindString(2, cameraType);
        }
 
        String microphoneType = entity.getMicrophoneType();
        if (microphoneType != null) {
            stmt.bindString(3, microphoneType);
        }
 
        String simpleFileName = entity.getSimpleFileName();
        if (simpleFileName != null) {
            stmt.bindString(4, simpleFileName);
        }
 
        String fullFileName = entity.getFullFileName();
        if (fullFileName != null) {
            stmt.bindString(5, fullFileName);
        }
 
        String relatedFiles = entity.getRelatedFiles();
        if (relatedFiles != null) {
            stmt.bindString(6, relatedFiles);
        }
 
        Long duration = entity.getDuration();
        if (duration != null) {
            stmt.bindLong(7, duration);
        }
    }

    @Override
    public final void attachEntity(VideoDbEntity entity) {
        super.attachEntity(entity);
        // Runs after the base class has attached the entity, and gives it this DAO's session.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of the entity's first column in the cursor row, and the key sits at
        // offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public VideoDbEntity readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, so SQL NULL becomes Java null instead of a
        // default value such as 0 from getLong.
        VideoDbEntity entity = new VideoDbEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // cameraType
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // microphoneType
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // simpleFileName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // fullFileName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // relatedFiles
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // duration
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, VideoDbEntity entity, int offset) {
        // Refills an existing instance in place, using the same offsets as the constructing
        // overload; the relation lists cached in the entity are not reset here.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCameraType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMicrophoneType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSimpleFileName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFullFileName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRelatedFiles(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDuration(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    public Long getKey(VideoDbEntity entity) {
        // A null entity yields a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(VideoDbEntity entity) {
        // An entity whose id is null is treated as having no row key yet.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(VideoDbEntity entity, long rowId) {
        // Because _id aliases rowid, the insert's rowId is the new id; for example, when the
        // highest id ever used is 41, the insert yields 42 and the entity's id becomes 42.
        entity.setId(rowId);
        return rowId;
    }

}

/*
 * Maps RobotLogDbEntity objects to the ROBOT_LOG_DB_ENTITY table, which has two columns: an
 * autoincrement _id and a LOGS BLOB. Property ordinal n is bind index n+1 and cursor column
 * offset+n, so the ordinals, the DDL, the binds and the reads must stay in the same order. SQLite
 * assigns the id on insert and updateKeyAfterInsert copies it into the entity, while a null logs
 * array is stored as NULL.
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
 * DAO for table "ROBOT_LOG_DB_ENTITY".
 */
public class RobotLogDbEntityDao extends AbstractDao<RobotLogDbEntity, Long> {

    public static final String TABLENAME = "ROBOT_LOG_DB_ENTITY";

    /**
     * Properties of entity RobotLogDbEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * The byte[] property maps to the BLOB column and is written with bindBlob and read with
         * getBlob.
         */
        public final static Property Logs = new Property(1, byte[].class, "logs", false, "LOGS");
    }

    public RobotLogDbEntityDao(DaoConfig config) {
        super(config);
    }

    public RobotLogDbEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is SQLite's rowid, so an insert's returned rowId is the entity's key.
        db.execSQL("CREATE TABLE " + constraint + "\"ROBOT_LOG_DB_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"LOGS\" BLOB);"); // 1: logs
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ROBOT_LOG_DB_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RobotLogDbEntity entity) {
        // Clearing first keeps a reused statement from carrying over the previous entity's values
        // into fields left unbound below.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        // A null logs array is left unbound and stored as NULL; an empty array is bound as a
        // zero-length blob, so the two stay distinct.
        byte[] logs = entity.getLogs();
        if (logs != null) {
            stmt.bindBlob(2, logs);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RobotLogDbEntity entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        byte[] logs = entity.getLogs();
        if (logs != null) {
            stmt.bindBlob(2, logs);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public RobotLogDbEntity readEntity(Cursor cursor, int offset) {
        RobotLogDbEntity entity = new RobotLogDbEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getBlob(offset + 1) // logs
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, RobotLogDbEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLogs(cursor.isNull(offset + 1) ? null : cursor.getBlob(offset + 1));
     }

    @Override
    protected final Long updateKeyAfterInsert(RobotLogDbEntity entity, long rowId) {
        // The rowid from the insert becomes the entity's id, for example 5 for the fifth row of a
        // new table.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(RobotLogDbEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RobotLogDbEntity entity) {
        // Expects a non-null entity, unlike getKey.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}

/*
 * Maps PresentationDbEntity objects to rows of the SQLite table PRESENTATION_DB_ENTITY for
 * greenDAO's AbstractDao. createTable and dropTable issue the DDL, the two bindValues overloads
 * write an entity into statement parameters 1 to 6, and both readEntity overloads read cursor
 * columns offset+0 to offset+5. The Properties ordinals, the DDL column order, the bind indexes
 * and the cursor offsets must all list the same six columns in the same order, or values land in
 * the wrong fields. The key is the Long id in column _id. It is written back after insert, and
 * attachEntity passes this DAO's session to each attached entity.
 */
package com.melvofen.android.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

import org.greenrobot.greendao.database.DatabaseStatement;



import org.greenrobot.greendao.internal.DaoConfig;

import org.greenrobot.greendao.database.Database;

/** 
 * DAO for table "PRESENTATION_DB_ENTITY".
*/
public class PresentationDbEntityDao extends AbstractDao<PresentationDbEntity, Long> {

    /**
     * Name of the backing table; createTable and dropTable repeat it as a literal, so a rename
     * must change all three places.
     */
    public static final String TABLENAME = "PRESENTATION_DB_ENTITY";

    /**
     * Properties of entity PresentationDbEntity.
    */
    public static class Properties {
        /**
         * Each ordinal is the cursor offset read in readEntity, and ordinal plus one is the bind
         * index: Id is ordinal 0, read at offset+0 and bound at index 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property RemoteId = new Property(1, String.class, "remoteId", false, "REMOTE_ID");
        public final static Property ParentRemoteId = new Property(2, String.class, "parentRemoteId", false, "PARENT_REMOTE_ID");
        public final static Property ModificationHash = new Property(3, String.class, "modificationHash", false, "MODIFICATION_HASH");
        /**
         * The two flags are primitive booleans, stored as INTEGER NOT NULL holding 1 or 0.
         */
        public final static Property RequireResync = new Property(4, boolean.class, "requireResync", false, "REQUIRE_RESYNC");
        public final static Property DownloadAllowed = new Property(5, boolean.class, "downloadAllowed", false, "DOWNLOAD_ALLOWED");
    }

    /**
     * Stays null when the one-argument constructor is used, so attachEntity then hands entities a
     * null session.
     */
    private DaoSession daoSession;


    public PresentationDbEntityDao(DaoConfig config) {
        super(config);
    }
    
    public PresentationDbEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        StringBuilder builder = new StringBuilder();
        // With ifNotExists true the statement starts "CREATE TABLE IF NOT EXISTS
        // "PRESENTATION_DB_ENTITY" (", so calling it when the table already exists is not an
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        builder.append("CREATE TABLE ").append(constraint);
        builder.append("\"PRESENTATION_DB_ENTITY\" (");
        builder.append("\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,"); // 0: id
        // SQLite treats NULLs as distinct in a UNIQUE column, so many rows may lack a remoteId,
        // but a second row with the same non-null remoteId is rejected.
        builder.append("\"REMOTE_ID\" TEXT UNIQUE ,"); // 1: remoteId
        builder.append("\"PARENT_REMOTE_ID\" TEXT,"); // 2: parentRemoteId
        builder.append("\"MODIFICATION_HASH\" TEXT,"); // 3: modificationHash
        builder.append("\"REQUIRE_RESYNC\" INTEGER NOT NULL ,"); // 4: requireResync
        builder.append("\"DOWNLOAD_ALLOWED\" INTEGER NOT NULL );"); // 5: downloadAllowed
        db.execSQL(builder.toString());
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        StringBuilder builder = new StringBuilder();
        builder.append("DROP TABLE ").append(ifExists ? "IF EXISTS " : "").append("\"PRESENTATION_DB_ENTITY\"");
        db.execSQL(builder.toString());
    }
    
    /**
     * @inheritdoc
     */
    @Override
    public final void bindValues(DatabaseStatement stmt, PresentationDbEntity entity) {
        // Null fields below are skipped rather than bound, so clearing first is what makes them
        // NULL on a reused statement; without it a null remoteId would keep the previous entity's
        // value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id is left unbound (NULL), which lets the AUTOINCREMENT primary key choose the id
        // on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String remoteId = entity.getRemoteId();
        if (remoteId != null) {
            stmt.bindString(2, remoteId);
        }
 
        String parentRemoteId = entity.getParentRemoteId();
        if (parentRemoteId != null) {
            stmt.bindString(3, parentRemoteId);
        }
 
        String modificationHash = entity.getModificationHash();
        if (modificationHash != null) {
            stmt.bindString(4, modificationHash);
        }
        // The booleans are always bound, as 1L or 0L, which satisfies their NOT NULL columns.
        stmt.bindLong(5, entity.getRequireResync() ? 1L: 0L);
        stmt.bindLong(6, entity.getDownloadAllowed() ? 1L: 0L);
    }

    /**
     * Same binding for Android's SQLiteStatement type; keep the indexes and null handling
     * identical to the DatabaseStatement overload.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, PresentationDbEntity entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String remoteId = entity.getRemoteId();
        if (remoteId != null) {
            stmt.bindString(2, remoteId);
        }
 
        String parentRemoteId = entity.getParentRemoteId();
        if (parentRemoteId != null) {
            stmt.bindString(3, parentRemoteId);
        }
 
        String modificationHash = entity.getModificationHash();
        if (modificationHash != null) {
            stmt.bindString(4, modificationHash);
        }
        stmt.bindLong(5, entity.getRequireResync() ? 1L: 0L);
        stmt.bindLong(6, entity.getDownloadAllowed() ? 1L: 0L);
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's part of the row; a NULL _id yields a null
        // key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    
    /** @inheritdoc */
    @Override
    public PresentationDbEntity readEntity(Cursor cursor, int offset) {
        // The offset lets this entity's columns start partway through a wider cursor row. A flag
        // reads true for any nonzero stored value, so 1 gives true and 0 gives false.
        PresentationDbEntity entity = new PresentationDbEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // remoteId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // parentRemoteId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // modificationHash
            cursor.getShort(offset + 4) != 0, // requireResync
            cursor.getShort(offset + 5) != 0 // downloadAllowed
        );
        return entity;
    }
    
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PresentationDbEntity entity, int offset) {
        // Refreshes an existing instance in place, using the same offsets and conversions as the
        // constructing overload above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRemoteId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setParentRemoteId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setModificationHash(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRequireResync(cursor.getShort(offset + 4) != 0);
        entity.setDownloadAllowed(cursor.getShort(offset + 5) != 0);
     }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(PresentationDbEntity entity, long rowId) {
        // The row id returned by the insert becomes the entity's id, so an entity inserted with a
        // null id holds its new key afterward.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PresentationDbEntity entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(PresentationDbEntity entity) {
        // True once an id has been set, for example by updateKeyAfterInsert after an insert.
        return entity.getId() != null;
    }
    
    /** @inheritdoc */
    @Override
    public final void attachEntity(PresentationDbEntity entity) {
        // The session is set after the base class attaches the entity, which gives the entity the
        // handle it needs for its own lookups and operations.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }
    
}

/*
 * Maps ProjectEditingDataDbEntity objects to and from the PROJECT_EDITING_DATA_DB_ENTITY table,
 * which has thirteen columns. Four places must stay in the same order: the Properties ordinals,
 * the CREATE TABLE columns, the bind indices and the cursor offsets. Property ordinal n is bind
 * index n+1 and cursor column offset+n. The key is the _id column; SQLite assigns it on insert and
 * updateKeyAfterInsert copies it back into the entity. The three boolean fields are stored as NOT
 * NULL integers 1 or 0, while the other fields may be NULL.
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
 * DAO for table "PROJECT_EDITING_DATA_DB_ENTITY".
 */
public class ProjectEditingDataDbEntityDao extends AbstractDao<ProjectEditingDataDbEntity, Long> {

    /**
     * greenDAO's DaoConfig reads this static field by reflection to learn the table name.
     */
    public static final String TABLENAME = "PROJECT_EDITING_DATA_DB_ENTITY";

    /**
     * Properties of entity ProjectEditingDataDbEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is flagged as the primary key and mapped to column "_id". DaoConfig reads
         * these fields by reflection to build its column lists, so each ordinal must match its
         * column position.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, Long.class, "userId", false, "USER_ID");
        public final static Property ProjectId = new Property(2, Long.class, "projectId", false, "PROJECT_ID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Description = new Property(4, String.class, "description", false, "DESCRIPTION");
        public final static Property Intention = new Property(5, String.class, "intention", false, "INTENTION");
        public final static Property DefaultMode = new Property(6, String.class, "defaultMode", false, "DEFAULT_MODE");
        public final static Property AvailableModes = new Property(7, String.class, "availableModes", false, "AVAILABLE_MODES");
        public final static Property DefaultTags = new Property(8, String.class, "defaultTags", false, "DEFAULT_TAGS");
        public final static Property AvailableTags = new Property(9, String.class, "availableTags", false, "AVAILABLE_TAGS");
        /**
         * The three boolean properties use primitive boolean, matching the INTEGER NOT NULL
         * columns, so they can never be null.
         */
        public final static Property IsTagCreationAvailable = new Property(10, boolean.class, "isTagCreationAvailable", false, "IS_TAG_CREATION_AVAILABLE");
        public final static Property IsRequiredVideoTags = new Property(11, boolean.class, "isRequiredVideoTags", false, "IS_REQUIRED_VIDEO_TAGS");
        public final static Property IsUniqueProjectNameRequired = new Property(12, boolean.class, "isUniqueProjectNameRequired", false, "IS_UNIQUE_PROJECT_NAME_REQUIRED");
    }

    public ProjectEditingDataDbEntityDao(DaoConfig config) {
        super(config);
    }

    /**
     * Constructor used by DaoSession, linking this DAO to the session and its per-session config.
     */
    public ProjectEditingDataDbEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, "IF NOT EXISTS " is added, so running this against an existing
        // table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // An INTEGER PRIMARY KEY column is SQLite's rowid, so the rowId returned by an insert is
        // the entity's id. AUTOINCREMENT stops the ids of deleted rows from being handed out
        // again.
        db.execSQL("CREATE TABLE " + constraint + "\"PROJECT_EDITING_DATA_DB_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" INTEGER," + // 1: userId
                "\"PROJECT_ID\" INTEGER," + // 2: projectId
                "\"NAME\" TEXT," + // 3: name
                "\"DESCRIPTION\" TEXT," + // 4: description
                "\"INTENTION\" TEXT," + // 5: intention
                "\"DEFAULT_MODE\" TEXT," + // 6: defaultMode
                "\"AVAILABLE_MODES\" TEXT," + // 7: availableModes
                "\"DEFAULT_TAGS\" TEXT," + // 8: defaultTags
                "\"AVAILABLE_TAGS\" TEXT," + // 9: availableTags
                "\"IS_TAG_CREATION_AVAILABLE\" INTEGER NOT NULL ," + // 10: isTagCreationAvailable
                "\"IS_REQUIRED_VIDEO_TAGS\" INTEGER NOT NULL ," + // 11: isRequiredVideoTags
                "\"IS_UNIQUE_PROJECT_NAME_REQUIRED\" INTEGER NOT NULL );"); // 12: isUniqueProjectNameRequired
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PROJECT_EDITING_DATA_DB_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ProjectEditingDataDbEntity entity) {
        // Bindings are cleared first because a compiled statement can be reused. A null field is
        // simply not bound, so without the clear it would keep the previous entity's value instead
        // of becoming NULL.
        stmt.clearBindings();

        // A null id stays unbound and is written as NULL, so SQLite picks a new rowid on insert.
        // For example, if the largest id so far is 7, the new row gets 8.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(2, userId);
        }

        Long projectId = entity.getProjectId();
        if (projectId != null) {
            stmt.bindLong(3, projectId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(5, description);
        }

        String intention = entity.getIntention();
        if (intention != null) {
            stmt.bindString(6, intention);
        }

        String defaultMode = entity.getDefaultMode();
        if (defaultMode != null) {
            stmt.bindString(7, defaultMode);
        }

        String availableModes = entity.getAvailableModes();
        if (availableModes != null) {
            stmt.bindString(8, availableModes);
        }

        String defaultTags = entity.getDefaultTags();
        if (defaultTags != null) {
            stmt.bindString(9, defaultTags);
        }

        String availableTags = entity.getAvailableTags();
        if (availableTags != null) {
            stmt.bindString(10, availableTags);
        }
        // Booleans become integers: true binds 1L and false binds 0L. These three are bound even
        // when false, so their NOT NULL columns are always filled.
        stmt.bindLong(11, entity.getIsTagCreationAvailable() ? 1L: 0L);
        stmt.bindLong(12, entity.getIsRequiredVideoTags() ? 1L: 0L);
        stmt.bindLong(13, entity.getIsUniqueProjectNameRequired() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ProjectEditingDataDbEntity entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(2, userId);
        }

        Long projectId = entity.getProjectId();
        if (projectId != null) {
            stmt.bindLong(3, projectId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(5, description);
        }

        String intention = entity.getIntention();
        if (intention != null) {
            stmt.bindString(6, intention);
        }

        String defaultMode = entity.getDefaultMode();
        if (defaultMode != null) {
            stmt.bindString(7, defaultMode);
        }

        String availableModes = entity.getAvailableModes();
        if (availableModes != null) {
            stmt.bindString(8, availableModes);
        }

        String defaultTags = entity.getDefaultTags();
        if (defaultTags != null) {
            stmt.bindString(9, defaultTags);
        }

        String availableTags = entity.getAvailableTags();
        if (availableTags != null) {
            stmt.bindString(10, availableTags);
        }
        stmt.bindLong(11, entity.getIsTagCreationAvailable() ? 1L: 0L);
        stmt.bindLong(12, entity.getIsRequiredVideoTags() ? 1L: 0L);
        stmt.bindLong(13, entity.getIsUniqueProjectNameRequired() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at offset+0; a NULL column reads as a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ProjectEditingDataDbEntity readEntity(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column: 0 for a plain query, larger
        // when this entity's columns follow others in a joined row. Column n is read at offset+n,
        // with isNull checks keeping NULL as null for the object fields.
        ProjectEditingDataDbEntity entity = new ProjectEditingDataDbEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // projectId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // description
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // intention
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // defaultMode
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // availableModes
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // defaultTags
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // availableTags
            cursor.getShort(offset + 10) != 0, // isTagCreationAvailable
            cursor.getShort(offset + 11) != 0, // isRequiredVideoTags
            cursor.getShort(offset + 12) != 0 // isUniqueProjectNameRequired
        );
        // The new object is not attached to any session here; caching and attaching are left to
        // the base class.
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ProjectEditingDataDbEntity entity, int offset) {
        // Refills an existing object in place with the same column mapping as the
        // constructor-based readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setProjectId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDescription(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIntention(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDefaultMode(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAvailableModes(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDefaultTags(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setAvailableTags(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        // Stored integers are turned back into booleans by comparing to zero, so 1 reads as true
        // and 0 as false.
        entity.setIsTagCreationAvailable(cursor.getShort(offset + 10) != 0);
        entity.setIsRequiredVideoTags(cursor.getShort(offset + 11) != 0);
        entity.setIsUniqueProjectNameRequired(cursor.getShort(offset + 12) != 0);
     }

    @Override
    protected final Long updateKeyAfterInsert(ProjectEditingDataDbEntity entity, long rowId) {
        // The rowid returned by the insert becomes the entity's id; for example, a returned rowId
        // of 42 makes getId() return 42.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ProjectEditingDataDbEntity entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ProjectEditingDataDbEntity entity) {
        // Unlike getKey, this dereferences the entity, so the caller must pass a non-null one. It
        // is true only once an id has been set or assigned by an insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class run updates and in-place refreshes for this entity.
        return true;
    }

}

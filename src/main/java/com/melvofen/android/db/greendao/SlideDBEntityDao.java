/*
 * Maps SlideDBEntity objects to rows of the SLIDE_DBENTITY table for greenDAO, and rows back to
 * objects. Properties fixes each field's column ordinal. Both bindValues overloads bind field n at
 * parameter n+1, and both readEntity forms read field n from cursor column offset+n, so the DDL,
 * Properties, binders and readers must keep one order. updateKeyAfterInsert copies the generated
 * _id back onto inserted entities, and attachEntity hands the session to each entity.
 * _queryPresentationDbEntity_SlideDBEntityList selects the slides whose PRESENTATION_FK_ID matches
 * a given key.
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
 * DAO for table "SLIDE_DBENTITY".
 */
public class SlideDBEntityDao extends AbstractDao<SlideDBEntity, Long> {

    public static final String TABLENAME = "SLIDE_DBENTITY";

    /**
     * Properties of entity SlideDBEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only Id is the primary key. Its column is _id, while the other columns use upper-case
         * names that createTable must match exactly.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ImageId = new Property(1, String.class, "imageId", false, "IMAGE_ID");
        public final static Property RemoteId = new Property(2, String.class, "remoteId", false, "REMOTE_ID");
        public final static Property RemoteURL = new Property(3, String.class, "remoteURL", false, "REMOTE_URL");
        public final static Property OriginalPosition = new Property(4, Integer.class, "originalPosition", false, "ORIGINAL_POSITION");
        public final static Property IsImageLoaded = new Property(5, Boolean.class, "isImageLoaded", false, "IS_IMAGE_LOADED");
        public final static Property MetaVideoOffset = new Property(6, Long.class, "metaVideoOffset", false, "META_VIDEO_OFFSET");
        public final static Property MetaLayoutType = new Property(7, String.class, "metaLayoutType", false, "META_LAYOUT_TYPE");
        /**
         * Foreign key to the owning presentation; the relation query at the end of this class
         * filters on this column.
         */
        public final static Property PresentationFkId = new Property(8, Long.class, "presentationFkId", false, "PRESENTATION_FK_ID");
    }

    /**
     * Null when the DAO is built with the config-only constructor, and attachEntity then hands
     * that null on to every entity.
     */
    private DaoSession daoSession;

    /**
     * Built lazily on the first relation query and reused for all later ones; guarded by this
     * DAO's monitor.
     */
    private Query<SlideDBEntity> presentationDbEntity_SlideDBEntityListQuery;

    public SlideDBEntityDao(DaoConfig config) {
        super(config);
    }

    public SlideDBEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating a table that already exists is a no-op instead of an SQL
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because _id is INTEGER PRIMARY KEY, SQLite uses it as the rowid and fills it on insert.
        // Booleans are stored as INTEGER 0 or 1.
        db.execSQL("CREATE TABLE " + constraint + "\"SLIDE_DBENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"IMAGE_ID\" TEXT," + // 1: imageId
                "\"REMOTE_ID\" TEXT," + // 2: remoteId
                "\"REMOTE_URL\" TEXT," + // 3: remoteURL
                "\"ORIGINAL_POSITION\" INTEGER," + // 4: originalPosition
                "\"IS_IMAGE_LOADED\" INTEGER," + // 5: isImageLoaded
                "\"META_VIDEO_OFFSET\" INTEGER," + // 6: metaVideoOffset
                "\"META_LAYOUT_TYPE\" TEXT," + // 7: metaLayoutType
                "\"PRESENTATION_FK_ID\" INTEGER);"); // 8: presentationFkId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without ifExists, dropping a missing table makes SQLite report an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SLIDE_DBENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SlideDBEntity entity) {
        // A null field is simply left unbound, which SQLite writes as NULL. Clearing first stops a
        // value bound for an earlier entity from sticking to this one.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Parameter indexes are 1-based and one past the Property ordinal. For example, Id
            // (ordinal 0) binds at 1 and PresentationFkId (ordinal 8) binds at 9.
            stmt.bindLong(1, id);
        }

        String imageId = entity.getImageId();
        if (imageId != null) {
            stmt.bindString(2, imageId);
        }

        String remoteId = entity.getRemoteId();
        if (remoteId != null) {
            stmt.bindString(3, remoteId);
        }

        String remoteURL = entity.getRemoteURL();
        if (remoteURL != null) {
            stmt.bindString(4, remoteURL);
        }

        Integer originalPosition = entity.getOriginalPosition();
        if (originalPosition != null) {
            stmt.bindLong(5, originalPosition);
        }

        Boolean isImageLoaded = entity.getIsImageLoaded();
        if (isImageLoaded != null) {
            // Stored as 1 or 0. A null Boolean leaves the column NULL, so all three states survive
            // a round trip.
            stmt.bindLong(6, isImageLoaded ? 1L: 0L);
        }

        Long metaVideoOffset = entity.getMetaVideoOffset();
        if (metaVideoOffset != null) {
            stmt.bindLong(7, metaVideoOffset);
        }

        String metaLayoutType = entity.getMetaLayoutType();
        if (metaLayoutType != null) {
            stmt.bindString(8, metaLayoutType);
        }

        Long presentationFkId = entity.getPresentationFkId();
        if (presentationFkId != null) {
            stmt.bindLong(9, presentationFkId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SlideDBEntity entity) {
        // Binds exactly as the DatabaseStatement overload does. Change the two together, or the
        // two statement paths will write different rows.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String imageId = entity.getImageId();
        if (imageId != null) {
            stmt.bindString(2, imageId);
        }

        String remoteId = entity.getRemoteId();
        if (remoteId != null) {
            stmt.bindString(3, remoteId);
        }

        String remoteURL = entity.getRemoteURL();
        if (remoteURL != null) {
            stmt.bindString(4, remoteURL);
        }

        Integer originalPosition = entity.getOriginalPosition();
        if (originalPosition != null) {
            stmt.bindLong(5, originalPosition);
        }

        Boolean isImageLoaded = entity.getIsImageLoaded();
        if (isImageLoaded != null) {
            stmt.bindLong(6, isImageLoaded ? 1L: 0L);
        }

        Long metaVideoOffset = entity.getMetaVideoOffset();
        if (metaVideoOffset != null) {
            stmt.bindLong(7, metaVideoOffset);
        }

        String metaLayoutType = entity.getMetaLayoutType();
        if (metaLayoutType != null) {
            stmt.bindString(8, metaLayoutType);
        }

        Long presentationFkId = entity.getPresentationFkId();
        if (presentationFkId != null) {
            stmt.bindLong(9, presentationFkId);
        }
    }

    @Override
    protected final void attachEntity(SlideDBEntity entity) {
        super.attachEntity(entity);
        // Gives the entity the session it needs for its own relation lookups and active-entity
        // calls.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so the key is column
        // offset+0. A NULL key yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SlideDBEntity readEntity(Cursor cursor, int offset) {
        SlideDBEntity entity = new SlideDBEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // imageId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // remoteId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // remoteURL
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // originalPosition
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // isImageLoaded
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // metaVideoOffset
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // metaLayoutType
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8) // presentationFkId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SlideDBEntity entity, int offset) {
        // Refills an existing instance in place, column for column, in the same order as the
        // constructing readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setImageId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRemoteId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRemoteURL(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setOriginalPosition(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setIsImageLoaded(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setMetaVideoOffset(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setMetaLayoutType(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPresentationFkId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
     }

    @Override
    protected final Long updateKeyAfterInsert(SlideDBEntity entity, long rowId) {
        // Since _id aliases the rowid, the row id returned by the insert is the new key: a row
        // inserted as 42 leaves the entity with id 42.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SlideDBEntity entity) {
        // Null-safe, unlike hasKey, which calls getId on its argument directly.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SlideDBEntity entity) {
        // An entity without an id counts as not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True because SlideDBEntity has setters, which the in-place readEntity relies on.
        return true;
    }

    /** Internal query to resolve the "slideDBEntityList" to-many relationship of PresentationDbEntity. */
    public List<SlideDBEntity> _queryPresentationDbEntity_SlideDBEntityList(Long presentationFkId) {
        // The query is built once with a placeholder. The lock keeps two first callers from both
        // building it.
        synchronized (this) {
            if (presentationDbEntity_SlideDBEntityListQuery == null) {
                QueryBuilder<SlideDBEntity> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0; setParameter below fills in the real key on
                // every call.
                queryBuilder.where(Properties.PresentationFkId.eq(null));
                presentationDbEntity_SlideDBEntityListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a copy for this thread, so setting the parameter here cannot
        // disturb the same query running on another thread.
        Query<SlideDBEntity> query = presentationDbEntity_SlideDBEntityListQuery.forCurrentThread();
        query.setParameter(0, presentationFkId);
        // No ordering clause is added, so ORIGINAL_POSITION plays no part in the order of the
        // returned slides.
        return query.list();
    }

}

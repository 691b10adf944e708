/*
 * Maps BookmarkDbEntity to the BOOKMARK_DB_ENTITY table for greenDAO's AbstractDao, which calls
 * these methods when it inserts, loads and updates bookmarks. The column ordinals in Properties
 * fix both the statement slots (ordinal plus one) and the cursor columns (offset plus ordinal).
 * type and videoFkId may be NULL; relativeTime and markerIndex are NOT NULL and always bound. The
 * to-many query returns the bookmarks of one video.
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
 * DAO for table "BOOKMARK_DB_ENTITY".
 */
public class BookmarkDbEntityDao extends AbstractDao<BookmarkDbEntity, Long> {

    public static final String TABLENAME = "BOOKMARK_DB_ENTITY";

    /**
     * Properties of entity BookmarkDbEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 4 must match the CREATE TABLE column order and the indexes used in
         * bindValues and readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Type = new Property(1, String.class, "type", false, "TYPE");
        public final static Property RelativeTime = new Property(2, long.class, "relativeTime", false, "RELATIVE_TIME");
        public final static Property MarkerIndex = new Property(3, int.class, "markerIndex", false, "MARKER_INDEX");
        public final static Property VideoFkId = new Property(4, Long.class, "videoFkId", false, "VIDEO_FK_ID");
    }

    /**
     * Created lazily by the relation query, then shared by all later calls.
     */
    private Query<BookmarkDbEntity> videoDbEntity_BookmarkDbEntityListQuery;

    public BookmarkDbEntityDao(DaoConfig config) {
        super(config);
    }

    public BookmarkDbEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement becomes CREATE TABLE IF NOT EXISTS, so repeating it on an
        // existing table leaves that table as it is.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"BOOKMARK_DB_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TYPE\" TEXT," + // 1: type
                "\"RELATIVE_TIME\" INTEGER NOT NULL ," + // 2: relativeTime
                "\"MARKER_INDEX\" INTEGER NOT NULL ," + // 3: markerIndex
                "\"VIDEO_FK_ID\" INTEGER);"); // 4: videoFkId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BOOKMARK_DB_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BookmarkDbEntity entity) {
        // Clearing first matters because null fields are skipped: their slots must be NULL, not a
        // previous bookmark's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Leaving id unbound lets AUTOINCREMENT pick the key on insert.
            stmt.bindLong(1, id);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(2, type);
        }
        // Slots are the ordinal plus one: relativeTime, ordinal 2, goes to slot 3.
        stmt.bindLong(3, entity.getRelativeTime());
        stmt.bindLong(4, entity.getMarkerIndex());

        Long videoFkId = entity.getVideoFkId();
        if (videoFkId != null) {
            stmt.bindLong(5, videoFkId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BookmarkDbEntity entity) {
        // Same slots as the DatabaseStatement variant above; a column change must be made in both.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(2, type);
        }
        stmt.bindLong(3, entity.getRelativeTime());
        stmt.bindLong(4, entity.getMarkerIndex());

        Long videoFkId = entity.getVideoFkId();
        if (videoFkId != null) {
            stmt.bindLong(5, videoFkId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public BookmarkDbEntity readEntity(Cursor cursor, int offset) {
        // Example with offset 0: column 2 gives relativeTime and column 4 gives the video id, or
        // null.
        BookmarkDbEntity entity = new BookmarkDbEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // type
            cursor.getLong(offset + 2), // relativeTime
            cursor.getInt(offset + 3), // markerIndex
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // videoFkId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, BookmarkDbEntity entity, int offset) {
        // Overwrites every field of an existing entity from the same columns.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRelativeTime(cursor.getLong(offset + 2));
        entity.setMarkerIndex(cursor.getInt(offset + 3));
        entity.setVideoFkId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }

    @Override
    protected final Long updateKeyAfterInsert(BookmarkDbEntity entity, long rowId) {
        // The SQLite row id becomes the key, so the bookmark can be updated or deleted by id
        // afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(BookmarkDbEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BookmarkDbEntity entity) {
        // A null id marks a bookmark that has not been inserted yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve the "bookmarkDbEntityList" to-many relationship of VideoDbEntity. */
    public List<BookmarkDbEntity> _queryVideoDbEntity_BookmarkDbEntityList(Long videoFkId) {
        // Lazy creation is guarded so that two threads cannot build the query at once;
        // forCurrentThread then gives each thread its own instance to set the parameter on.
        synchronized (this) {
            if (videoDbEntity_BookmarkDbEntityListQuery == null) {
                QueryBuilder<BookmarkDbEntity> queryBuilder = queryBuilder();
                // The null is a placeholder for parameter 0, which setParameter replaces on each
                // call.
                queryBuilder.where(Properties.VideoFkId.eq(null));
                videoDbEntity_BookmarkDbEntityListQuery = queryBuilder.build();
            }
        }
        Query<BookmarkDbEntity> query = videoDbEntity_BookmarkDbEntityListQuery.forCurrentThread();
        query.setParameter(0, videoFkId);
        return query.list();
    }

}

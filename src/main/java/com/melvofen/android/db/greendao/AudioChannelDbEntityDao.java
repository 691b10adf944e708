/*
 * Maps AudioChannelDbEntity to the AUDIO_CHANNEL_DB_ENTITY table for greenDAO's AbstractDao, which
 * calls these methods to insert, load and update rows. Properties gives each column an ordinal,
 * and every binding and cursor read below depends on it. Statement slots are the ordinal plus one;
 * cursor columns are the offset plus the ordinal. Nullable fields are left unbound or read back as
 * null. Primitive fields always hold a value, with false stored as 0 and true as 1. The to-many
 * query lists the channels of one video by its foreign key.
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
 * DAO for table "AUDIO_CHANNEL_DB_ENTITY".
 */
public class AudioChannelDbEntityDao extends AbstractDao<AudioChannelDbEntity, Long> {

    public static final String TABLENAME = "AUDIO_CHANNEL_DB_ENTITY";

    /**
     * Properties of entity AudioChannelDbEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 7 must stay in step with the CREATE TABLE column order and with the
         * indexes used in bindValues and readEntity; only Id is the primary key, stored in column
         * _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MarkerId = new Property(1, String.class, "markerId", false, "MARKER_ID");
        public final static Property Color = new Property(2, Integer.class, "color", false, "COLOR");
        public final static Property ChannelIndex = new Property(3, int.class, "channelIndex", false, "CHANNEL_INDEX");
        public final static Property IsPrimary = new Property(4, boolean.class, "isPrimary", false, "IS_PRIMARY");
        public final static Property TimeStart = new Property(5, long.class, "timeStart", false, "TIME_START");
        public final static Property TimeEnd = new Property(6, long.class, "timeEnd", false, "TIME_END");
        public final static Property VideoFkId = new Property(7, Long.class, "videoFkId", false, "VIDEO_FK_ID");
    }

    /**
     * Built once on first use, under the DAO's lock, then reused for every video.
     */
    private Query<AudioChannelDbEntity> videoDbEntity_AudioChannelDbEntityListQuery;

    public AudioChannelDbEntityDao(DaoConfig config) {
        super(config);
    }

    public AudioChannelDbEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement is CREATE TABLE IF NOT EXISTS, so running it on an
        // existing table leaves that table as it is instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"AUDIO_CHANNEL_DB_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MARKER_ID\" TEXT," + // 1: markerId
                "\"COLOR\" INTEGER," + // 2: color
                "\"CHANNEL_INDEX\" INTEGER NOT NULL ," + // 3: channelIndex
                "\"IS_PRIMARY\" INTEGER NOT NULL ," + // 4: isPrimary
                "\"TIME_START\" INTEGER NOT NULL ," + // 5: timeStart
                "\"TIME_END\" INTEGER NOT NULL ," + // 6: timeEnd
                "\"VIDEO_FK_ID\" INTEGER);"); // 7: videoFkId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without ifExists, dropping a table that does not exist makes the statement fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AUDIO_CHANNEL_DB_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AudioChannelDbEntity entity) {
        // Null fields below are skipped rather than bound, so clearing first leaves their slots
        // NULL instead of holding a previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves slot 1 NULL so that AUTOINCREMENT assigns the key on insert.
            stmt.bindLong(1, id);
        }

        String markerId = entity.getMarkerId();
        if (markerId != null) {
            stmt.bindString(2, markerId);
        }

        Integer color = entity.getColor();
        if (color != null) {
            stmt.bindLong(3, color);
        }
        stmt.bindLong(4, entity.getChannelIndex());
        // isPrimary is stored as 1 or 0, which readEntity turns back into a boolean by comparing
        // against 0.
        stmt.bindLong(5, entity.getIsPrimary() ? 1L: 0L);
        stmt.bindLong(6, entity.getTimeStart());
        stmt.bindLong(7, entity.getTimeEnd());

        Long videoFkId = entity.getVideoFkId();
        if (videoFkId != null) {
            stmt.bindLong(8, videoFkId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AudioChannelDbEntity entity) {
        // Same slots as the DatabaseStatement variant, for a plain SQLiteStatement; a column
        // change must be made in both.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String markerId = entity.getMarkerId();
        if (markerId != null) {
            stmt.bindString(2, markerId);
        }

        Integer color = entity.getColor();
        if (color != null) {
            stmt.bindLong(3, color);
        }
        stmt.bindLong(4, entity.getChannelIndex());
        stmt.bindLong(5, entity.getIsPrimary() ? 1L: 0L);
        stmt.bindLong(6, entity.getTimeStart());
        stmt.bindLong(7, entity.getTimeEnd());

        Long videoFkId = entity.getVideoFkId();
        if (videoFkId != null) {
            stmt.bindLong(8, videoFkId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row; column offset + 0 is _id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public AudioChannelDbEntity readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull first, since a primitive getter cannot return
        // null.
        AudioChannelDbEntity entity = new AudioChannelDbEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // markerId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // color
            cursor.getInt(offset + 3), // channelIndex
            cursor.getShort(offset + 4) != 0, // isPrimary
            cursor.getLong(offset + 5), // timeStart
            cursor.getLong(offset + 6), // timeEnd
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7) // videoFkId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AudioChannelDbEntity entity, int offset) {
        // Refills an existing entity in place, with the same column reads as the constructing form
        // above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMarkerId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setColor(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setChannelIndex(cursor.getInt(offset + 3));
        entity.setIsPrimary(cursor.getShort(offset + 4) != 0);
        entity.setTimeStart(cursor.getLong(offset + 5));
        entity.setTimeEnd(cursor.getLong(offset + 6));
        entity.setVideoFkId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
     }

    @Override
    protected final Long updateKeyAfterInsert(AudioChannelDbEntity entity, long rowId) {
        // Stores the SQLite row id as the entity's key, so an inserted entity has a non-null id
        // afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(AudioChannelDbEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AudioChannelDbEntity entity) {
        // Dereferences entity, so it must not be null; a null id means the entity has not been
        // stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve the "audioChannelDbEntityList" to-many relationship of VideoDbEntity. */
    public List<AudioChannelDbEntity> _queryVideoDbEntity_AudioChannelDbEntityList(Long videoFkId) {
        // Only creation of the shared query is synchronized; each thread then works on its own
        // instance from forCurrentThread, so setting the parameter does not race with other
        // threads.
        synchronized (this) {
            if (videoDbEntity_AudioChannelDbEntityListQuery == null) {
                QueryBuilder<AudioChannelDbEntity> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0; the real video id is set on each call below.
                queryBuilder.where(Properties.VideoFkId.eq(null));
                videoDbEntity_AudioChannelDbEntityListQuery = queryBuilder.build();
            }
        }
        Query<AudioChannelDbEntity> query = videoDbEntity_AudioChannelDbEntityListQuery.forCurrentThread();
        query.setParameter(0, videoFkId);
        return query.list();
    }

}

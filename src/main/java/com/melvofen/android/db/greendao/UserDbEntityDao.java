/*
 * Maps UserDbEntity objects to rows of one SQLite table and back, using greenDAO's AbstractDao
 * base class, which calls these methods during its insert, update, load and refresh operations.
 * Three numberings must agree: each Properties ordinal, the column order in createTable, and the
 * positions used elsewhere, where the bind position is the ordinal plus one and the cursor index
 * is offset plus the ordinal. Nullable object fields are bound only when non-null, so missing
 * values stay SQL NULL. Booleans are stored as 0/1 integers, dates as epoch milliseconds, and the
 * Long id lives in the "_id" column.
 */
package com.melvofen.android.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "USER_DB_ENTITY".
*/
public class UserDbEntityDao extends AbstractDao<UserDbEntity, Long> {

    /**
     * Same name that createTable and dropTable write literally inside quotes, so renaming the
     * table means changing all three places together.
     */
    public static final String TABLENAME = "USER_DB_ENTITY";

    /**
     * Properties of entity UserDbEntity.
    */
    public static class Properties {
        /**
         * Only this property passes true for the primary-key flag. Each ordinal here must equal
         * the cursor index readEntity uses minus offset, and the bind position in bindValues minus
         * one; shifting one property without the others would misread every later column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * The matching column is declared UNIQUE in createTable, so inserting a second row with
         * the same non-null remoteId fails at the database. SQLite still allows several rows whose
         * REMOTE_ID is NULL.
         */
        public final static Property RemoteId = new Property(1, String.class, "remoteId", false, "REMOTE_ID");
        public final static Property FirstName = new Property(2, String.class, "firstName", false, "FIRST_NAME");
        public final static Property LastName = new Property(3, String.class, "lastName", false, "LAST_NAME");
        public final static Property Email = new Property(4, String.class, "email", false, "EMAIL");
        public final static Property Token = new Property(5, String.class, "token", false, "TOKEN");
        public final static Property EncryptedToken = new Property(6, String.class, "encryptedToken", false, "ENCRYPTED_TOKEN");
        public final static Property TeamName = new Property(7, String.class, "teamName", false, "TEAM_NAME");
        /**
         * The three Date properties, at ordinals 8 to 10, are stored in INTEGER columns as
         * milliseconds since the epoch via Date.getTime and rebuilt with new Date(long) when read.
         */
        public final static Property RecentLoginTimestamp = new Property(8, Date.class, "recentLoginTimestamp", false, "RECENT_LOGIN_TIMESTAMP");
        public final static Property RecentLogoutTimestamp = new Property(9, Date.class, "recentLogoutTimestamp", false, "RECENT_LOGOUT_TIMESTAMP");
        public final static Property RecentProfileRefreshedTimestamp = new Property(10, Date.class, "recentProfileRefreshedTimestamp", false, "RECENT_PROFILE_REFRESHED_TIMESTAMP");
        /**
         * Boolean properties map to INTEGER NOT NULL columns. The entity side is primitive, so
         * every insert binds a value, 1 for true or 0 for false.
         */
        public final static Property FamiliarWithOnboarding = new Property(11, boolean.class, "familiarWithOnboarding", false, "FAMILIAR_WITH_ONBOARDING");
        public final static Property FamiliarWithAutoUpload = new Property(12, boolean.class, "familiarWithAutoUpload", false, "FAMILIAR_WITH_AUTO_UPLOAD");
        public final static Property FamiliarWithManualUpload = new Property(13, boolean.class, "familiarWithManualUpload", false, "FAMILIAR_WITH_MANUAL_UPLOAD");
        public final static Property KnowAboutOnboarding = new Property(14, boolean.class, "knowAboutOnboarding", false, "KNOW_ABOUT_ONBOARDING");
        public final static Property AutoUploadEnabled = new Property(15, boolean.class, "autoUploadEnabled", false, "AUTO_UPLOAD_ENABLED");
        public final static Property AutoDeleteEnabled = new Property(16, boolean.class, "autoDeleteEnabled", false, "AUTO_DELETE_ENABLED");
        public final static Property PritetoBookmarkingEnabled = new Property(17, boolean.class, "pritetoBookmarkingEnabled", false, "PRITETO_BOOKMARKING_ENABLED");
        public final static Property DimCaptureEnabled = new Property(18, boolean.class, "dimCaptureEnabled", false, "DIM_CAPTURE_ENABLED");
        public final static Property ServiceLevelCategory = new Property(19, String.class, "serviceLevelCategory", false, "SERVICE_LEVEL_CATEGORY");
        public final static Property ServiceLevelActualCategory = new Property(20, String.class, "serviceLevelActualCategory", false, "SERVICE_LEVEL_ACTUAL_CATEGORY");
        public final static Property ServiceLevelName = new Property(21, String.class, "serviceLevelName", false, "SERVICE_LEVEL_NAME");
        public final static Property RoleCustom = new Property(22, String.class, "roleCustom", false, "ROLE_CUSTOM");
        public final static Property RolePreset = new Property(23, String.class, "rolePreset", false, "ROLE_PRESET");
        public final static Property WhatsNewPopupOpenedVersion = new Property(24, String.class, "whatsNewPopupOpenedVersion", false, "WHATS_NEW_POPUP_OPENED_VERSION");
        /**
         * Primitive int stored in an INTEGER NOT NULL column. It is always bound and read back
         * with getInt, with no null check.
         */
        public final static Property WhatsNewPopupOpenedVersionNum = new Property(25, int.class, "whatsNewPopupOpenedVersionNum", false, "WHATS_NEW_POPUP_OPENED_VERSION_NUM");
        public final static Property McOnboardingOpened = new Property(26, boolean.class, "mcOnboardingOpened", false, "MC_ONBOARDING_OPENED");
        public final static Property ScreencastOnboardingOpened = new Property(27, boolean.class, "screencastOnboardingOpened", false, "SCREENCAST_ONBOARDING_OPENED");
        public final static Property MarkerFrequencyMode = new Property(28, int.class, "markerFrequencyMode", false, "MARKER_FREQUENCY_MODE");
    }

    /**
     * Builds the DAO from configuration alone, without a session.
     */
    public UserDbEntityDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Variant that also passes a DaoSession to the base class.
     */
    public UserDbEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Only prefix that varies in the statement. With ifNotExists true the SQL begins "CREATE
        // TABLE IF NOT EXISTS \"USER_DB_ENTITY\" (", which makes a repeated call harmless if the
        // table is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order in this string fixes the ordinals used everywhere else. "_id INTEGER
        // PRIMARY KEY" makes the column SQLite's rowid alias, so a row inserted with NULL there
        // gets an id assigned automatically. NOT NULL appears only on the columns backed by
        // primitive fields.
        db.execSQL(new StringBuilder().append("CREATE TABLE ").append(constraint).append("\"USER_DB_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"REMOTE_ID\" TEXT UNIQUE ," + // 1: remoteId
                "\"FIRST_NAME\" TEXT," + // 2: firstName
                "\"LAST_NAME\" TEXT," + // 3: lastName
                "\"EMAIL\" TEXT," + // 4: email
                "\"TOKEN\" TEXT," + // 5: token
                "\"ENCRYPTED_TOKEN\" TEXT," + // 6: encryptedToken
                "\"TEAM_NAME\" TEXT," + // 7: teamName
                "\"RECENT_LOGIN_TIMESTAMP\" INTEGER," + // 8: recentLoginTimestamp
                "\"RECENT_LOGOUT_TIMESTAMP\" INTEGER," + // 9: recentLogoutTimestamp
                "\"RECENT_PROFILE_REFRESHED_TIMESTAMP\" INTEGER," + // 10: recentProfileRefreshedTimestamp
                "\"FAMILIAR_WITH_ONBOARDING\" INTEGER NOT NULL ," + // 11: familiarWithOnboarding
                "\"FAMILIAR_WITH_AUTO_UPLOAD\" INTEGER NOT NULL ," + // 12: familiarWithAutoUpload
                "\"FAMILIAR_WITH_MANUAL_UPLOAD\" INTEGER NOT NULL ," + // 13: familiarWithManualUpload
                "\"KNOW_ABOUT_ONBOARDING\" INTEGER NOT NULL ," + // 14: knowAboutOnboarding
                "\"AUTO_UPLOAD_ENABLED\" INTEGER NOT NULL ," + // 15: autoUploadEnabled
                "\"AUTO_DELETE_ENABLED\" INTEGER NOT NULL ," + // 16: autoDeleteEnabled
                "\"PRITETO_BOOKMARKING_ENABLED\" INTEGER NOT NULL ," + // 17: pritetoBookmarkingEnabled
                "\"DIM_CAPTURE_ENABLED\" INTEGER NOT NULL ," + // 18: dimCaptureEnabled
                "\"SERVICE_LEVEL_CATEGORY\" TEXT," + // 19: serviceLevelCategory
                "\"SERVICE_LEVEL_ACTUAL_CATEGORY\" TEXT," + // 20: serviceLevelActualCategory
                "\"SERVICE_LEVEL_NAME\" TEXT," + // 21: serviceLevelName
                "\"ROLE_CUSTOM\" TEXT," + // 22: roleCustom
                "\"ROLE_PRESET\" TEXT," + // 23: rolePreset
                "\"WHATS_NEW_POPUP_OPENED_VERSION\" TEXT," + // 24: whatsNewPopupOpenedVersion
                "\"WHATS_NEW_POPUP_OPENED_VERSION_NUM\" INTEGER NOT NULL ," + // 25: whatsNewPopupOpenedVersionNum
                "\"MC_ONBOARDING_OPENED\" INTEGER NOT NULL ," + // 26: mcOnboardingOpened
                "\"SCREENCAST_ONBOARDING_OPENED\" INTEGER NOT NULL ," + // 27: screencastOnboardingOpened
                "\"MARKER_FREQUENCY_MODE\" INTEGER NOT NULL );").toString()); // 28: markerFrequencyMode
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true this becomes DROP TABLE IF EXISTS "USER_DB_ENTITY", which does not
        // fail when the table is absent. With false, dropping a missing table raises an error from
        // execSQL.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_DB_ENTITY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(DatabaseStatement stmt, UserDbEntity entity) {
        // The statement can be reused for many entities, and bindings persist between uses.
        // Clearing first means a field skipped below because it is null is sent as NULL, not as
        // the previous entity's value.
        stmt.clearBindings();
 
        // A null id is left unbound and therefore NULL. Because "_id" is the rowid alias, the
        // database then picks the key, and updateKeyAfterInsert copies it back onto the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Each nullable String follows the same pattern: read the getter once and bind only a
        // non-null value at the ordinal plus one. For example, remoteId is ordinal 1, so it goes
        // to position 2.
        String remoteId = entity.getRemoteId();
        if (remoteId != null) {
            stmt.bindString(2, remoteId);
        }
 
        String firstName = entity.getFirstName();
        if (firstName != null) {
            stmt.bindString(3, firstName);
        }
 
        String lastName = entity.getLastName();
        if (lastName != null) {
            stmt.bindString(4, lastName);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(5, email);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(6, token);
        }
 
        String encryptedToken = entity.getEncryptedToken();
        if (encryptedToken != null) {
            stmt.bindString(7, encryptedToken);
        }
 
        String teamName = entity.getTeamName();
        if (teamName != null) {
            stmt.bindString(8, teamName);
        }
 
        // A Date is bound as its getTime() value. For example, a Date at 1000 ms after the epoch
        // is stored as the integer 1000, and readEntity turns 1000 back into an equal Date.
        java.util.Date recentLoginTimestamp = entity.getRecentLoginTimestamp();
        if (recentLoginTimestamp != null) {
            stmt.bindLong(9, recentLoginTimestamp.getTime());
        }
 
        java.util.Date recentLogoutTimestamp = entity.getRecentLogoutTimestamp();
        if (recentLogoutTimestamp != null) {
            stmt.bindLong(10, recentLogoutTimestamp.getTime());
        }
 
        java.util.Date recentProfileRefreshedTimestamp = entity.getRecentProfileRefreshedTimestamp();
        if (recentProfileRefreshedTimestamp != null) {
            stmt.bindLong(11, recentProfileRefreshedTimestamp.getTime());
        }
        // Booleans are bound unconditionally as 1 or 0. The reading side treats any non-zero short
        // as true, so a stored 1 round-trips to true.
        stmt.bindLong(12, entity.getFamiliarWithOnboarding() ? 1L: 0L);
        stmt.bindLong(13, entity.getFamiliarWithAutoUpload() ? 1L: 0L);
        stmt.bindLong(14, entity.getFamiliarWithManualUpload() ? 1L: 0L);
        stmt.bindLong(15, entity.getKnowAboutOnboarding() ? 1L: 0L);
        stmt.bindLong(16, entity.getAutoUploadEnabled() ? 1L: 0L);
        stmt.bindLong(17, entity.getAutoDeleteEnabled() ? 1L: 0L);
        stmt.bindLong(18, entity.getPritetoBookmarkingEnabled() ? 1L: 0L);
        stmt.bindLong(19, entity.getDimCaptureEnabled() ? 1L: 0L);
 
        String serviceLevelCategory = entity.getServiceLevelCategory();
        if (serviceLevelCategory != null) {
            stmt.bindString(20, serviceLevelCategory);
        }
 
        String serviceLevelActualCategory = entity.getServiceLevelActualCategory();
        if (serviceLevelActualCategory != null) {
            stmt.bindString(21, serviceLevelActualCategory);
        }
 
        String serviceLevelName = entity.getServiceLevelName();
        if (serviceLevelName != null) {
            stmt.bindString(22, serviceLevelName);
        }
 
        String roleCustom = entity.getRoleCustom();
        if (roleCustom != null) {
            stmt.bindString(23, roleCustom);
        }
 
        String rolePreset = entity.getRolePreset();
        if (rolePreset != null) {
            stmt.bindString(24, rolePreset);
        }
 
        String whatsNewPopupOpenedVersion = entity.getWhatsNewPopupOpenedVersion();
        if (whatsNewPopupOpenedVersion != null) {
            stmt.bindString(25, whatsNewPopupOpenedVersion);
        }
        // The int getter is widened to long for bindLong. Positions 26 to 29 close the row and
        // match ordinals 25 to 28.
        stmt.bindLong(26, entity.getWhatsNewPopupOpenedVersionNum());
        stmt.bindLong(27, entity.getMcOnboardingOpened() ? 1L: 0L);
        stmt.bindLong(28, entity.getScreencastOnboardingOpened() ? 1L: 0L);
        // Position 29 is the last column, ordinal 28. Adding a column means extending this
        // sequence, the SQLiteStatement overload, both readEntity methods and createTable.
        stmt.bindLong(29, entity.getMarkerFrequencyMode());
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(SQLiteStatement stmt, UserDbEntity entity) {
        // Same binding sequence as the DatabaseStatement overload, field for field, but against
        // Android's SQLiteStatement type. Any change to one overload has to be repeated in the
        // other or the two paths will write different rows.
        stmt.clearBindings();
 
        // Null id left unbound, so the database assigns the rowid on insert, exactly as in the
        // other overload.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String remoteId = entity.getRemoteId();
        if (remoteId != null) {
            stmt.bindString(2, remoteId);
        }
 
        String firstName = entity.getFirstName();
        if (firstName != null) {
            stmt.bindString(3, firstName);
        }
 
        String lastName = entity.getLastName();
        if (lastName != null) {
            stmt.bindString(4, lastName);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(5, email);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(6, token);
        }
 
        String encryptedToken = entity.getEncryptedToken();
        if (encryptedToken != null) {
            stmt.bindString(7, encryptedToken);
        }
 
        String teamName = entity.getTeamName();
        if (teamName != null) {
            stmt.bindString(8, teamName);
        }
 
        // Dates again become epoch milliseconds and are skipped when null.
        java.util.Date recentLoginTimestamp = entity.getRecentLoginTimestamp();
        if (recentLoginTimestamp != null) {
            stmt.bindLong(9, recentLoginTimestamp.getTime());
        }
 
        java.util.Date recentLogoutTimestamp = entity.getRecentLogoutTimestamp();
        if (recentLogoutTimestamp != null) {
            stmt.bindLong(10, recentLogoutTimestamp.getTime());
        }
 
        java.util.Date recentProfileRefreshedTimestamp = entity.getRecentProfileRefreshedTimestamp();
        if (recentProfileRefreshedTimestamp != null) {
            stmt.bindLong(11, recentProfileRefreshedTimestamp.getTime());
        }
        // Boolean flags as 1 or 0, positions 12 to 19, always bound because the getters return
        // primitives.
        stmt.bindLong(12, entity.getFamiliarWithOnboarding() ? 1L: 0L);
        stmt.bindLong(13, entity.getFamiliarWithAutoUpload() ? 1L: 0L);
        stmt.bindLong(14, entity.getFamiliarWithManualUpload() ? 1L: 0L);
        stmt.bindLong(15, entity.getKnowAboutOnboarding() ? 1L: 0L);
        stmt.bindLong(16, entity.getAutoUploadEnabled() ? 1L: 0L);
        stmt.bindLong(17, entity.getAutoDeleteEnabled() ? 1L: 0L);
        stmt.bindLong(18, entity.getPritetoBookmarkingEnabled() ? 1L: 0L);
        stmt.bindLong(19, entity.getDimCaptureEnabled() ? 1L: 0L);
 
        String serviceLevelCategory = entity.getServiceLevelCategory();
        if (serviceLevelCategory != null) {
            stmt.bindString(20, serviceLevelCategory);
        }
 
        String serviceLevelActualCategory = entity.getServiceLevelActualCategory();
        if (serviceLevelActualCategory != null) {
            stmt.bindString(21, serviceLevelActualCategory);
        }
 
        String serviceLevelName = entity.getServiceLevelName();
        if (serviceLevelName != null) {
            stmt.bindString(22, serviceLevelName);
        }
 
        String roleCustom = entity.getRoleCustom();
        if (roleCustom != null) {
            stmt.bindString(23, roleCustom);
        }
 
        String rolePreset = entity.getRolePreset();
        if (rolePreset != null) {
            stmt.bindString(24, rolePreset);
        }
 
        String whatsNewPopupOpenedVersion = entity.getWhatsNewPopupOpenedVersion();
        if (whatsNewPopupOpenedVersion != null) {
            stmt.bindString(25, whatsNewPopupOpenedVersion);
        }
        // Int and boolean tail of the row, mirroring positions 26 to 29 of the other overload.
        stmt.bindLong(26, entity.getWhatsNewPopupOpenedVersionNum());
        stmt.bindLong(27, entity.getMcOnboardingOpened() ? 1L: 0L);
        stmt.bindLong(28, entity.getScreencastOnboardingOpened() ? 1L: 0L);
        stmt.bindLong(29, entity.getMarkerFrequencyMode());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block, at offset + 0. The offset lets the
        // entity's columns start later in a wider row. A NULL key comes back as null, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UserDbEntity readEntity(Cursor cursor, int offset) {
        // Values are passed positionally in column order, so the argument order has to match the
        // entity constructor's parameter order. Nullable columns are checked with isNull before
        // reading; primitive-backed NOT NULL columns are read directly.
        UserDbEntity entity = new UserDbEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // remoteId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // firstName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // lastName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // email
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // token
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // encryptedToken
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // teamName
            cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)), // recentLoginTimestamp
            cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)), // recentLogoutTimestamp
            cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)), // recentProfileRefreshedTimestamp
            cursor.getShort(offset + 11) != 0, // familiarWithOnboarding
            cursor.getShort(offset + 12) != 0, // familiarWithAutoUpload
            cursor.getShort(offset + 13) != 0, // familiarWithManualUpload
            cursor.getShort(offset + 14) != 0, // knowAboutOnboarding
            cursor.getShort(offset + 15) != 0, // autoUploadEnabled
            cursor.getShort(offset + 16) != 0, // autoDeleteEnabled
            cursor.getShort(offset + 17) != 0, // pritetoBookmarkingEnabled
            cursor.getShort(offset + 18) != 0, // dimCaptureEnabled
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // serviceLevelCategory
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // serviceLevelActualCategory
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // serviceLevelName
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // roleCustom
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // rolePreset
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // whatsNewPopupOpenedVersion
            cursor.getInt(offset + 25), // whatsNewPopupOpenedVersionNum
            cursor.getShort(offset + 26) != 0, // mcOnboardingOpened
            cursor.getShort(offset + 27) != 0, // screencastOnboardingOpened
            cursor.getInt(offset + 28) // markerFrequencyMode
        );
        // Returns a newly built instance; the refreshing overload below instead writes into an
        // entity the caller already holds.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserDbEntity entity, int offset) {
        // Refreshes an existing instance in place with the same column-to-field mapping as the
        // constructor path. Both methods must be changed together when a column is added or
        // reordered.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRemoteId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFirstName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLastName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEmail(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setToken(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setEncryptedToken(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTeamName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        // A non-NULL integer is rebuilt as a Date from milliseconds; a NULL column sets the field
        // back to null, so an entity refreshed from a row without a timestamp loses any value it
        // held.
        entity.setRecentLoginTimestamp(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
        entity.setRecentLogoutTimestamp(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
        entity.setRecentProfileRefreshedTimestamp(cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)));
        // Boolean columns are NOT NULL, so no isNull check is made. A stored 0 yields false and
        // any other value yields true.
        entity.setFamiliarWithOnboarding(cursor.getShort(offset + 11) != 0);
        entity.setFamiliarWithAutoUpload(cursor.getShort(offset + 12) != 0);
        entity.setFamiliarWithManualUpload(cursor.getShort(offset + 13) != 0);
        entity.setKnowAboutOnboarding(cursor.getShort(offset + 14) != 0);
        entity.setAutoUploadEnabled(cursor.getShort(offset + 15) != 0);
        entity.setAutoDeleteEnabled(cursor.getShort(offset + 16) != 0);
        entity.setPritetoBookmarkingEnabled(cursor.getShort(offset + 17) != 0);
        entity.setDimCaptureEnabled(cursor.getShort(offset + 18) != 0);
        entity.setServiceLevelCategory(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setServiceLevelActualCategory(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setServiceLevelName(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setRoleCustom(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setRolePreset(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setWhatsNewPopupOpenedVersion(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        // Primitive int read directly from a NOT NULL column.
        entity.setWhatsNewPopupOpenedVersionNum(cursor.getInt(offset + 25));
        entity.setMcOnboardingOpened(cursor.getShort(offset + 26) != 0);
        entity.setScreencastOnboardingOpened(cursor.getShort(offset + 27) != 0);
        // Last column, offset + 28. Reading stops here to match the 29 columns createTable
        // defines.
        entity.setMarkerFrequencyMode(cursor.getInt(offset + 28));
     }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(UserDbEntity entity, long rowId) {
        // Called after an insert with the rowid the database produced. For example, inserting an
        // entity with a null id where SQLite returns rowid 7 sets the id to 7 and returns 7, so
        // the in-memory object then identifies its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UserDbEntity entity) {
        // Tolerates a null entity and returns null for it, and also returns null for an entity
        // that has not yet been inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(UserDbEntity entity) {
        // Unlike getKey, this dereferences the entity directly, so it needs a non-null argument.
        // It reports false until an id has been assigned, either by the caller or by
        // updateKeyAfterInsert.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    public final boolean isEntityUpdateable() {
        // Returning true lets the base class run updates and refreshes that rewrite existing rows
        // from entity objects.
        return true;
    }
    
}

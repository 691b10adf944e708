/*
 * Ties eleven DAO classes to one database. The static helpers create or drop every table in one
 * fixed order. The constructor registers each DAO class so that the base class keeps one DaoConfig
 * per DAO in daoConfigMap. newSession passes that map to a DaoSession, so a DaoMaster must be
 * built before any session can be opened.
 */
package com.melvofen.android.db.greendao;

import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the base class at construction as the schema version these tables describe.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // ifNotExists goes unchanged to every DAO, and the calls run in sequence with no
        // transaction of their own. If one call fails, the tables created before it stay in place.
        AudioChannelDbEntityDao.createTable(db, ifNotExists);
        BookmarkDbEntityDao.createTable(db, ifNotExists);
        PresentationDbEntityDao.createTable(db, ifNotExists);
        ProjectDbEntityDao.createTable(db, ifNotExists);
        ProjectEditingDataDbEntityDao.createTable(db, ifNotExists);
        RobotLogDbEntityDao.createTable(db, ifNotExists);
        S3MetadataDbEntityDao.createTable(db, ifNotExists);
        S3PartDbEntityDao.createTable(db, ifNotExists);
        SlideDBEntityDao.createTable(db, ifNotExists);
        UserDbEntityDao.createTable(db, ifNotExists);
        VideoDbEntityDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // Uses the same order as createAllTables. With ifExists false, dropping a table that is
        // not there makes that call's execSQL fail.
        AudioChannelDbEntityDao.dropTable(db, ifExists);
        BookmarkDbEntityDao.dropTable(db, ifExists);
        PresentationDbEntityDao.dropTable(db, ifExists);
        ProjectDbEntityDao.dropTable(db, ifExists);
        ProjectEditingDataDbEntityDao.dropTable(db, ifExists);
        RobotLogDbEntityDao.dropTable(db, ifExists);
        S3MetadataDbEntityDao.dropTable(db, ifExists);
        S3PartDbEntityDao.dropTable(db, ifExists);
        SlideDBEntityDao.dropTable(db, ifExists);
        UserDbEntityDao.dropTable(db, ifExists);
        VideoDbEntityDao.dropTable(db, ifExists);
    }

    /**
     * Wraps the raw Android database in greenDAO's StandardDatabase and delegates to the other
     * constructor.
     */
    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        // Each registerDaoClass builds a DaoConfig from the DAO class and stores it keyed by that
        // class. DaoSession looks configs up by DAO class, so a DAO left out here would make its
        // lookup return null there.
        super(db, SCHEMA_VERSION);
        registerDaoClass(AudioChannelDbEntityDao.class);
        registerDaoClass(BookmarkDbEntityDao.class);
        registerDaoClass(PresentationDbEntityDao.class);
        registerDaoClass(ProjectDbEntityDao.class);
        registerDaoClass(ProjectEditingDataDbEntityDao.class);
        registerDaoClass(RobotLogDbEntityDao.class);
        registerDaoClass(S3MetadataDbEntityDao.class);
        registerDaoClass(S3PartDbEntityDao.class);
        registerDaoClass(SlideDBEntityDao.class);
        registerDaoClass(UserDbEntityDao.class);
        registerDaoClass(VideoDbEntityDao.class);
    }

    public DaoSession newSession() {
        // The Session scope caches loaded entities by key within the session, so loading the same
        // row twice returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        // Lets the caller pick the identity scope, for example IdentityScopeType.None to skip the
        // entity cache.
        return new DaoSession(db, type, daoConfigMap);
    }

}

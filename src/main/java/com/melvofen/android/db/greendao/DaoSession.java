/*
 * Builds one working set of DAOs over a shared database for a single session. The constructor
 * copies each DAO's config from the master's map, gives each copy an identity scope of the
 * requested type, builds the DAO on that copy with this session, and registers the DAO under its
 * entity class. Entities that hold this session, such as PresentationDbEntity, reach related DAOs
 * through its getters. clear() empties every cache, and the getters hand out the same DAO
 * instances for the whole life of the session.
 */
package com.melvofen.android.db.greendao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master's configs; each one carries this session's own identity
     * scope.
     */
    private final DaoConfig audioChannelDbEntityDaoConfig;
    private final DaoConfig bookmarkDbEntityDaoConfig;
    private final DaoConfig presentationDbEntityDaoConfig;
    private final DaoConfig projectDbEntityDaoConfig;
    private final DaoConfig projectEditingDataDbEntityDaoConfig;
    private final DaoConfig robotLogDbEntityDaoConfig;
    private final DaoConfig s3MetadataDbEntityDaoConfig;
    private final DaoConfig s3PartDbEntityDaoConfig;
    private final DaoConfig slideDBEntityDaoConfig;
    private final DaoConfig userDbEntityDaoConfig;
    private final DaoConfig videoDbEntityDaoConfig;

    /**
     * DAOs bound to this session and to the configs above, created once in the constructor.
     */
    private final AudioChannelDbEntityDao audioChannelDbEntityDao;
    private final BookmarkDbEntityDao bookmarkDbEntityDao;
    private final PresentationDbEntityDao presentationDbEntityDao;
    private final ProjectDbEntityDao projectDbEntityDao;
    private final ProjectEditingDataDbEntityDao projectEditingDataDbEntityDao;
    private final RobotLogDbEntityDao robotLogDbEntityDao;
    private final S3MetadataDbEntityDao s3MetadataDbEntityDao;
    private final S3PartDbEntityDao s3PartDbEntityDao;
    private final SlideDBEntityDao slideDBEntityDao;
    private final UserDbEntityDao userDbEntityDao;
    private final VideoDbEntityDao videoDbEntityDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned before initIdentityScope so that sessions opened from the same
        // master do not share cached entities. If a DAO class was never registered in DaoMaster,
        // get returns null and clone() throws here.
        audioChannelDbEntityDaoConfig = daoConfigMap.get(AudioChannelDbEntityDao.class).clone();
        audioChannelDbEntityDaoConfig.initIdentityScope(type);

        bookmarkDbEntityDaoConfig = daoConfigMap.get(BookmarkDbEntityDao.class).clone();
        bookmarkDbEntityDaoConfig.initIdentityScope(type);

        presentationDbEntityDaoConfig = daoConfigMap.get(PresentationDbEntityDao.class).clone();
        presentationDbEntityDaoConfig.initIdentityScope(type);

        projectDbEntityDaoConfig = daoConfigMap.get(ProjectDbEntityDao.class).clone();
        projectDbEntityDaoConfig.initIdentityScope(type);

        projectEditingDataDbEntityDaoConfig = daoConfigMap.get(ProjectEditingDataDbEntityDao.class).clone();
        projectEditingDataDbEntityDaoConfig.initIdentityScope(type);

        robotLogDbEntityDaoConfig = daoConfigMap.get(RobotLogDbEntityDao.class).clone();
        robotLogDbEntityDaoConfig.initIdentityScope(type);

        s3MetadataDbEntityDaoConfig = daoConfigMap.get(S3MetadataDbEntityDao.class).clone();
        s3MetadataDbEntityDaoConfig.initIdentityScope(type);

        s3PartDbEntityDaoConfig = daoConfigMap.get(S3PartDbEntityDao.class).clone();
        s3PartDbEntityDaoConfig.initIdentityScope(type);

        slideDBEntityDaoConfig = daoConfigMap.get(SlideDBEntityDao.class).clone();
        slideDBEntityDaoConfig.initIdentityScope(type);

        userDbEntityDaoConfig = daoConfigMap.get(UserDbEntityDao.class).clone();
        userDbEntityDaoConfig.initIdentityScope(type);

        videoDbEntityDaoConfig = daoConfigMap.get(VideoDbEntityDao.class).clone();
        videoDbEntityDaoConfig.initIdentityScope(type);


        // DAOs are built only after every config is ready. Each DAO receives this session so that
        // entities it loads can reach the other DAOs through it.
        audioChannelDbEntityDao = new AudioChannelDbEntityDao(audioChannelDbEntityDaoConfig, this);
        bookmarkDbEntityDao = new BookmarkDbEntityDao(bookmarkDbEntityDaoConfig, this);
        presentationDbEntityDao = new PresentationDbEntityDao(presentationDbEntityDaoConfig, this);
        projectDbEntityDao = new ProjectDbEntityDao(projectDbEntityDaoConfig, this);
        projectEditingDataDbEntityDao = new ProjectEditingDataDbEntityDao(projectEditingDataDbEntityDaoConfig, this);
        robotLogDbEntityDao = new RobotLogDbEntityDao(robotLogDbEntityDaoConfig, this);
        s3MetadataDbEntityDao = new S3MetadataDbEntityDao(s3MetadataDbEntityDaoConfig, this);
        s3PartDbEntityDao = new S3PartDbEntityDao(s3PartDbEntityDaoConfig, this);
        slideDBEntityDao = new SlideDBEntityDao(slideDBEntityDaoConfig, this);
        userDbEntityDao = new UserDbEntityDao(userDbEntityDaoConfig, this);
        videoDbEntityDao = new VideoDbEntityDao(videoDbEntityDaoConfig, this);

        // registerDao maps each entity class to its DAO in the base class. This mapping is what
        // AbstractDaoSession's generic methods, such as insert(entity) or load(Class, key), use to
        // find the right DAO.
        registerDao(AudioChannelDbEntity.class, audioChannelDbEntityDao);
        registerDao(BookmarkDbEntity.class, bookmarkDbEntityDao);
        registerDao(PresentationDbEntity.class, presentationDbEntityDao);
        registerDao(ProjectDbEntity.class, projectDbEntityDao);
        registerDao(ProjectEditingDataDbEntity.class, projectEditingDataDbEntityDao);
        registerDao(RobotLogDbEntity.class, robotLogDbEntityDao);
        registerDao(S3MetadataDbEntity.class, s3MetadataDbEntityDao);
        registerDao(S3PartDbEntity.class, s3PartDbEntityDao);
        registerDao(SlideDBEntity.class, slideDBEntityDao);
        registerDao(UserDbEntity.class, userDbEntityDao);
        registerDao(VideoDbEntity.class, videoDbEntityDao);
    }

    /**
     * Empties each DAO's identity scope, so the next loads read from the database again. Entity
     * objects that callers already hold are not changed.
     */
    public void clear() {
        audioChannelDbEntityDaoConfig.clearIdentityScope();
        bookmarkDbEntityDaoConfig.clearIdentityScope();
        presentationDbEntityDaoConfig.clearIdentityScope();
        projectDbEntityDaoConfig.clearIdentityScope();
        projectEditingDataDbEntityDaoConfig.clearIdentityScope();
        robotLogDbEntityDaoConfig.clearIdentityScope();
        s3MetadataDbEntityDaoConfig.clearIdentityScope();
        s3PartDbEntityDaoConfig.clearIdentityScope();
        slideDBEntityDaoConfig.clearIdentityScope();
        userDbEntityDaoConfig.clearIdentityScope();
        videoDbEntityDaoConfig.clearIdentityScope();
    }

    public AudioChannelDbEntityDao getAudioChannelDbEntityDao() {
        return audioChannelDbEntityDao;
    }

    public BookmarkDbEntityDao getBookmarkDbEntityDao() {
        return bookmarkDbEntityDao;
    }

    public PresentationDbEntityDao getPresentationDbEntityDao() {
        return presentationDbEntityDao;
    }

    /**
     * Same instance on every call for this session.
     */
    public ProjectDbEntityDao getProjectDbEntityDao() {
        return projectDbEntityDao;
    }

    public ProjectEditingDataDbEntityDao getProjectEditingDataDbEntityDao() {
        return projectEditingDataDbEntityDao;
    }

    public RobotLogDbEntityDao getRobotLogDbEntityDao() {
        return robotLogDbEntityDao;
    }

    public S3MetadataDbEntityDao getS3MetadataDbEntityDao() {
        return s3MetadataDbEntityDao;
    }

    public S3PartDbEntityDao getS3PartDbEntityDao() {
        return s3PartDbEntityDao;
    }

    /**
     * Used by PresentationDbEntity to load a presentation's slides.
     */
    public SlideDBEntityDao getSlideDBEntityDao() {
        return slideDBEntityDao;
    }

    public UserDbEntityDao getUserDbEntityDao() {
        return userDbEntityDao;
    }

    /**
     * Same instance on every call; its cache is emptied by clear() like the others.
     */
    public VideoDbEntityDao getVideoDbEntityDao() {
        return videoDbEntityDao;
    }

}

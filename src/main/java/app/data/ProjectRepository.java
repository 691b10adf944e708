package app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.melvofen.android.db.greendao.AudioChannelDbEntity;
import com.melvofen.android.db.greendao.BookmarkDbEntity;
import com.melvofen.android.db.greendao.DaoMaster;
import com.melvofen.android.db.greendao.DaoSession;
import com.melvofen.android.db.greendao.PresentationDbEntity;
import com.melvofen.android.db.greendao.ProjectDbEntity;
import com.melvofen.android.db.greendao.ProjectDbEntityDao;
import com.melvofen.android.db.greendao.ProjectEditingDataDbEntity;
import com.melvofen.android.db.greendao.ProjectEditingDataDbEntityDao;
import com.melvofen.android.db.greendao.S3MetadataDbEntity;
import com.melvofen.android.db.greendao.S3PartDbEntity;
import com.melvofen.android.db.greendao.SlideDBEntity;
import com.melvofen.android.db.greendao.SlideDBEntityDao;
import com.melvofen.android.db.greendao.UserDbEntity;
import com.melvofen.android.db.greendao.UserDbEntityDao;
import com.melvofen.android.db.greendao.VideoDbEntity;
import com.melvofen.android.upload.UploadManager;
import com.melvofen.android.utils.Logger;
import com.melvofen.android.utils.MediaFiles;
import com.melvofen.android.utils.MediaUtils;

import org.greenrobot.greendao.database.StandardDatabase;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.bookmarks.BookmarkItem;
import app.login.UserProfile;
import app.metadata.AudioChannelRange;
import app.metadata.PresentationInfo;
import app.metadata.ProjectParams;
import app.metadata.SlideRange;

/**
 * The app's local store of projects, videos, slides, users and upload state (greenDAO over
 * SQLite). MelvofenCapture.onCreate fills in applicationContext, daoSession and dataKeeper before
 * anything else uses it. Database work runs on {@link #executor} (one thread, so writes keep their
 * order); results and list changes are delivered on the main thread through {@link #mainHandler}.
 */
public final class ProjectRepository {
    private static final String TAG = "ProjectRepository";

    public static final ProjectRepository INSTANCE = new ProjectRepository();

    public static Context applicationContext;
    public static DaoSession daoSession;
    public static ProjectListManager dataKeeper;

    /** Serial queue for database work, so an insert always lands before a later update. */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /** A separate serial queue for slow cleanups that should not hold up the main queue. */
    public static final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Thumbnails are scaled into this box, as EditProjectActivity does. */
    private static final int THUMB_SIZE = 500;

    private volatile boolean uploadStatesReset;

    private ProjectRepository() {
    }

    /** Delivers the outcome of a repository call, on the main thread. */
    public interface ResultCallback<T, E> {
        void onSuccess(T result);

        void onFailure(E error);
    }

    /** Outcome of an S3 metadata operation; both branches hand back the metadata. */
    public interface MetadataCallback extends ResultCallback<S3MetadataDbEntity, S3MetadataDbEntity> {
    }

    /**
     * Opens the app database and creates the greenDAO tables. An upgrade adds the tables that are
     * missing and keeps the rows already stored; a downgrade starts again from empty tables.
     */
    public static final class DatabaseHelper extends SQLiteOpenHelper {
        public static final String DATABASE_NAME = "melvofen-db";

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DaoMaster.SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Logger.log(Log.INFO, TAG, "Creating tables for schema version " + DaoMaster.SCHEMA_VERSION);
            DaoMaster.createAllTables(new StandardDatabase(db), false);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.log(Log.INFO, TAG, "Upgrading schema from version " + oldVersion + " to " + newVersion);
            DaoMaster.createAllTables(new StandardDatabase(db), true);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.log(Log.WARN, TAG, "Downgrading schema from version " + oldVersion + " to " + newVersion + ", tables are recreated");
            DaoMaster.dropAllTables(new StandardDatabase(db), true);
            DaoMaster.createAllTables(new StandardDatabase(db), false);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Accessors

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public ProjectListManager getDataKeeper() {
        return dataKeeper;
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Loading the project list

    /**
     * Reads every project from the database in the background and hands the list to the data
     * keeper on the main thread. The first load also moves projects left in UPLOADING (by an
     * earlier run that was killed) back to WAITING.
     */
    public void fullLoad() {
        final ProjectListManager keeper = dataKeeper;
        if (keeper != null) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    keeper.setState(ProjectListManager.QueueState.LOADING);
                }
            });
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final List<ProjectDbEntity> projects;
                try {
                    if (!uploadStatesReset) {
                        uploadStatesReset = true;
                        ResetUploadingProjectsTask.INSTANCE.run();
                    }
                    projects = daoSession.getProjectDbEntityDao().loadAll();
                } catch (RuntimeException e) {
                    Logger.log(Log.ERROR, TAG, "Loading projects failed: " + e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (dataKeeper != null) {
                                dataKeeper.setState(ProjectListManager.QueueState.FAILED);
                                dataKeeper.publish();
                            }
                        }
                    });
                    return;
                }
                Logger.log(Log.DEBUG, TAG, "Loaded " + projects.size() + " projects");
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dataKeeper != null) {
                            dataKeeper.setProjects(projects);
                        }
                    }
                });
            }
        });
    }

    /** Reloads the list, e.g. after a login or logout changed which projects are shown. */
    public void reload() {
        fullLoad();
    }

    // ---------------------------------------------------------------------------------------
    // Projects

    /** The project with this id: the data keeper's instance when it holds one, else the stored row. */
    public static ProjectDbEntity findProject(long projectId) {
        if (dataKeeper != null) {
            ProjectDbEntity project = dataKeeper.findById(projectId);
            if (project != null) {
                return project;
            }
        }
        return daoSession.getProjectDbEntityDao().load(projectId);
    }

    /**
     * Stores the project's upload state (the enum name) on its row and publishes the list (posted
     * to the main thread, after the caller's own steps), so the Library's row shows the new state.
     */
    public static void setUploadState(ProjectDbEntity project, UploadManager.UploadingState state) {
        if (project == null) {
            return;
        }
        project.setUploadingState(state != null ? state.name() : null);
        if (project.getId() != null) {
            daoSession.getProjectDbEntityDao().update(project);
        }
        if (dataKeeper != null) {
            mainHandler.post(dataKeeper::publish);
        }
    }

    public void deleteProjectById(Long projectId) {
        if (projectId == null) {
            return;
        }
        final long id = projectId;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ProjectDbEntity project = daoSession.getProjectDbEntityDao().load(id);
                if (project != null) {
                    deleteProjectNow(project, null);
                }
            }
        });
    }

    /**
     * Deletes the project in the background: its row, its upload metadata, and the video and
     * presentation once no other project row uses them (copies made for another user share
     * them). The data keeper drops it on the main thread, then the callback gets the project.
     */
    public void deleteProject(final ProjectDbEntity project, final ResultCallback<ProjectDbEntity, ProjectDbEntity> callback) {
        if (project == null) {
            if (callback != null) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(null);
                    }
                });
            }
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                deleteProjectNow(project, callback);
            }
        });
    }

    private void deleteProjectNow(final ProjectDbEntity project, final ResultCallback<ProjectDbEntity, ProjectDbEntity> callback) {
        boolean deleted;
        try {
            DaoSession session = daoSession;
            ProjectDbEntityDao projectDao = session.getProjectDbEntityDao();
            Long id = project.getId();
            Long videoId = project.getVideoFkId();
            Long presentationId = project.getPresentationFkId();
            Long metadataId = project.getS3MetadataFkId();
            if (id != null) {
                projectDao.deleteByKey(id);
            }
            if (metadataId != null && projectDao.queryBuilder().where(ProjectDbEntityDao.Properties.S3MetadataFkId.eq(metadataId)).count() == 0) {
                S3MetadataDbEntity metadata = session.getS3MetadataDbEntityDao().load(metadataId);
                if (metadata != null) {
                    removeMetadataNow(metadata);
                }
            }
            if (videoId != null && projectDao.queryBuilder().where(ProjectDbEntityDao.Properties.VideoFkId.eq(videoId)).count() == 0) {
                VideoDbEntity video = session.getVideoDbEntityDao().load(videoId);
                if (video != null) {
                    deleteVideoNow(video);
                }
            }
            if (presentationId != null && projectDao.queryBuilder().where(ProjectDbEntityDao.Properties.PresentationFkId.eq(presentationId)).count() == 0) {
                List<SlideDBEntity> slides = loadSlides(presentationId);
                removeSlideImages(slides);
                session.getSlideDBEntityDao().deleteInTx(slides);
                session.getPresentationDbEntityDao().deleteByKey(presentationId);
            }
            deleted = true;
        } catch (RuntimeException e) {
            Logger.log(Log.ERROR, TAG, "Deleting project " + project.getId() + " failed: " + e);
            deleted = false;
        }
        final boolean success = deleted;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (success && dataKeeper != null) {
                    dataKeeper.removeProject(project);
                }
                if (callback != null) {
                    if (success) {
                        callback.onSuccess(project);
                    } else {
                        callback.onFailure(project);
                    }
                }
            }
        });
    }

    /** Deletes the video file, the files recorded with it, and its rows. */
    private static void deleteVideoNow(VideoDbEntity video) {
        String fullFileName = video.getFullFileName();
        if (fullFileName != null) {
            File file = new File(fullFileName);
            if (file.exists() && !file.delete()) {
                Logger.log(Log.WARN, TAG, "Could not delete video file " + fullFileName);
            }
        }
        String relatedFiles = video.getRelatedFiles();
        if (relatedFiles != null) {
            for (String path : relatedFiles.split(",")) {
                String trimmed = path.trim();
                if (!trimmed.isEmpty()) {
                    new File(trimmed).delete();
                }
            }
        }
        List<AudioChannelDbEntity> channels = video.getAudioChannelDbEntityList();
        if (channels != null && !channels.isEmpty()) {
            daoSession.getAudioChannelDbEntityDao().deleteInTx(channels);
        }
        List<BookmarkDbEntity> bookmarks = video.getBookmarkDbEntityList();
        if (bookmarks != null && !bookmarks.isEmpty()) {
            daoSession.getBookmarkDbEntityDao().deleteInTx(bookmarks);
        }
        daoSession.getVideoDbEntityDao().delete(video);
    }

    // ---------------------------------------------------------------------------------------
    // New projects from recordings and imports

    /**
     * Stores each recorded or imported video as a new project (in the background), adds the new
     * projects to the data keeper and passes them to the callback on the main thread. onFailure
     * is called when none could be stored.
     */
    public static void addNewVideoFiles(final List<ProjectParams> params, final UserProfile session,
                                        final ResultCallback<List<ProjectDbEntity>, Void> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final List<ProjectDbEntity> created = new ArrayList<>();
                if (params != null) {
                    for (ProjectParams param : params) {
                        ProjectDbEntity project = saveProject(session, param, null);
                        if (project != null) {
                            created.add(project);
                        }
                    }
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dataKeeper != null) {
                            for (ProjectDbEntity project : created) {
                                dataKeeper.addProject(project);
                            }
                        }
                        if (callback == null) {
                            return;
                        }
                        if (created.isEmpty()) {
                            callback.onFailure(null);
                        } else {
                            callback.onSuccess(created);
                        }
                    }
                });
            }
        });
    }

    /**
     * Stores one new project for the video in {@code params} on the calling thread: the video
     * with its audio channels and bookmarks, a copy of the presentation with the slides shown,
     * and the project row owned by the session user (none when logged out). Returns null when the
     * video file is missing or a write fails. {@code uuid} ties copies of one recording together;
     * null makes a new one.
     */
    public static ProjectDbEntity saveProject(UserProfile session, ProjectParams params, String uuid) {
        if (params == null || params.videoFile == null || !params.videoFile.exists()) {
            Logger.log(Log.ERROR, TAG, "saveProject(): no video file " + (params != null ? params.videoFile : null));
            return null;
        }
        try {
            DaoSession dao = daoSession;
            File source = params.videoFile;
            long duration = readDuration(source);
            byte[] thumbnail = makeThumbnail(source, duration);
            // An imported video is stored as the app's own copy (the import checks free space for
            // it), so trimming or deleting the project leaves the picked original as it was.
            File videoFile = params.imported ? importCopy(source) : source;

            VideoDbEntity video = new VideoDbEntity(null, null, null, videoFile.getName(), videoFile.getAbsolutePath(), null, duration);
            dao.getVideoDbEntityDao().insert(video);
            insertAudioChannels(video.getId(), params.audioChannels);
            insertBookmarks(video.getId(), params.bookmarks);

            Long presentationId = copyPresentation(params.presentationInfo, params.slides);

            String remoteUserId = session != null ? session.getRemoteId() : null;
            String firstName = session != null ? session.getFirstName() : null;
            String lastName = session != null ? session.getLastName() : null;
            String pinCode = params.recordEvents != null ? params.recordEvents.pinCode : null;
            String recordEvents = params.recordEvents != null && params.recordEvents.recordEvents != null
                    ? new Gson().toJson(params.recordEvents.recordEvents) : null;
            String name = params.title != null ? params.title : defaultName(source);
            ProjectDbEntity project = new ProjectDbEntity(new Date(), name, thumbnail,
                    null, remoteUserId, firstName, lastName, pinCode, recordEvents,
                    video.getId(), presentationId, null, null,
                    uuid != null ? uuid : UUID.randomUUID().toString(), false, null,
                    null, null, null, params.imported, -1L);
            dao.getProjectDbEntityDao().insert(project);
            Logger.log(Log.DEBUG, TAG, "saveProject(): project " + project.getId() + " for " + videoFile);
            return project;
        } catch (RuntimeException | IOException e) {
            Logger.log(Log.ERROR, TAG, "saveProject() failed: " + e);
            return null;
        }
    }

    /** A copy of {@code source} as a new video file of the app's (where recordings go). */
    private static File importCopy(File source) throws IOException {
        String path = MediaFiles.createVideoFile(applicationContext);
        if (path == null) {
            throw new IOException("no video file for the import");
        }
        File copy = new File(path);
        Files.copy(source.toPath(), copy.toPath());
        return copy;
    }

    /**
     * Points the project at the (trimmed) video in {@code params} and replaces its audio
     * channels, bookmarks and slide times, on the calling thread. The data keeper gets the
     * updated project on the main thread. Returns false when a write fails.
     */
    public static boolean updateProjectFromMetadata(final ProjectDbEntity project, ProjectParams params) {
        if (project == null || params == null || params.videoFile == null) {
            return false;
        }
        try {
            DaoSession dao = daoSession;
            File videoFile = params.videoFile;
            long duration = readDuration(videoFile);

            VideoDbEntity video = project.getVideoDbEntity();
            if (video == null) {
                video = new VideoDbEntity(null, null, null, videoFile.getName(), videoFile.getAbsolutePath(), null, duration);
                dao.getVideoDbEntityDao().insert(video);
                project.setVideoDbEntity(video);
            } else {
                video.setSimpleFileName(videoFile.getName());
                video.setFullFileName(videoFile.getAbsolutePath());
                video.setDuration(duration);
                dao.getVideoDbEntityDao().update(video);
                List<AudioChannelDbEntity> oldChannels = video.getAudioChannelDbEntityList();
                if (oldChannels != null && !oldChannels.isEmpty()) {
                    dao.getAudioChannelDbEntityDao().deleteInTx(new ArrayList<>(oldChannels));
                }
                List<BookmarkDbEntity> oldBookmarks = video.getBookmarkDbEntityList();
                if (oldBookmarks != null && !oldBookmarks.isEmpty()) {
                    dao.getBookmarkDbEntityDao().deleteInTx(new ArrayList<>(oldBookmarks));
                }
                video.resetAudioChannelDbEntityList();
                video.resetBookmarkDbEntityList();
            }
            insertAudioChannels(video.getId(), params.audioChannels);
            insertBookmarks(video.getId(), params.bookmarks);

            PresentationDbEntity presentation = project.getPresentationDbEntity();
            if (presentation != null && params.slides != null) {
                // New slide rows first, so images the old rows share with them are kept.
                List<SlideDBEntity> oldSlides = new ArrayList<>(loadSlides(presentation.getId()));
                insertSlides(presentation.getId(), params.slides);
                INSTANCE.removeSlideImages(oldSlides);
                dao.getSlideDBEntityDao().deleteInTx(oldSlides);
                presentation.resetSlideDBEntityList();
            }

            if (params.title != null) {
                project.setName(params.title);
            }
            byte[] thumbnail = makeThumbnail(videoFile, duration);
            if (thumbnail != null) {
                project.setThumbData(thumbnail);
            }
            dao.getProjectDbEntityDao().update(project);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (dataKeeper != null) {
                        dataKeeper.replaceProject(project);
                        dataKeeper.publish();
                    }
                }
            });
            return true;
        } catch (RuntimeException e) {
            Logger.log(Log.ERROR, TAG, "updateProjectFromMetadata() failed: " + e);
            return false;
        }
    }

    private static void insertAudioChannels(Long videoId, List<AudioChannelRange> ranges) {
        if (ranges == null || ranges.isEmpty()) {
            return;
        }
        List<AudioChannelDbEntity> rows = new ArrayList<>();
        for (AudioChannelRange range : ranges) {
            AudioChannelDbEntity row = new AudioChannelDbEntity();
            row.setVideoFkId(videoId);
            row.setMarkerId(range.markerName);
            row.setColor(range.color);
            row.setChannelIndex(range.channel);
            row.setIsPrimary(range.primary);
            row.setTimeStart(range.startTime);
            row.setTimeEnd(range.endTime);
            rows.add(row);
        }
        daoSession.getAudioChannelDbEntityDao().insertInTx(rows);
    }

    private static void insertBookmarks(Long videoId, List<? extends BookmarkItem> bookmarks) {
        if (bookmarks == null || bookmarks.isEmpty()) {
            return;
        }
        List<BookmarkDbEntity> rows = new ArrayList<>();
        for (BookmarkItem bookmark : bookmarks) {
            BookmarkDbEntity row = new BookmarkDbEntity();
            row.setVideoFkId(videoId);
            row.setType(bookmark.getType());
            row.setRelativeTime(bookmark.getTimestamp());
            row.setMarkerIndex(bookmark.getPosition());
            rows.add(row);
        }
        daoSession.getBookmarkDbEntityDao().insertInTx(rows);
    }

    /**
     * Gives the new project its own copy of the presentation it was recorded with, holding the
     * slides shown during the recording with their video offsets (or all of the presentation's
     * slides when none were recorded). Returns the copy's id, or null without a presentation.
     */
    private static Long copyPresentation(PresentationInfo info, List<SlideRange> slides) {
        if (info == null || info.presentationId <= 0L) {
            return null;
        }
        PresentationDbEntity source = daoSession.getPresentationDbEntityDao().load(info.presentationId);
        if (source == null) {
            return null;
        }
        PresentationDbEntity copy = new PresentationDbEntity();
        copy.setRemoteId(source.getRemoteId());
        copy.setParentRemoteId(info.parentRemoteId != null ? info.parentRemoteId : source.getParentRemoteId());
        copy.setModificationHash(source.getModificationHash());
        copy.setRequireResync(source.getRequireResync());
        copy.setDownloadAllowed(source.getDownloadAllowed());
        daoSession.getPresentationDbEntityDao().insert(copy);
        if (slides != null) {
            insertSlides(copy.getId(), slides);
        } else {
            List<SlideDBEntity> rows = new ArrayList<>();
            for (SlideDBEntity slide : loadSlides(source.getId())) {
                rows.add(new SlideDBEntity(null, slide.getImageId(), slide.getRemoteId(), slide.getRemoteURL(),
                        slide.getOriginalPosition(), slide.getIsImageLoaded(), slide.getMetaVideoOffset(),
                        slide.getMetaLayoutType(), copy.getId()));
            }
            daoSession.getSlideDBEntityDao().insertInTx(rows);
        }
        return copy.getId();
    }

    private static void insertSlides(Long presentationId, List<SlideRange> slides) {
        List<SlideDBEntity> rows = new ArrayList<>();
        for (SlideRange range : slides) {
            SlideDBEntity slide = range.slide;
            rows.add(new SlideDBEntity(null, slide.getImageId(), slide.getRemoteId(), slide.getRemoteURL(),
                    slide.getOriginalPosition(), slide.getIsImageLoaded(), range.videoOffset,
                    slide.getMetaLayoutType(), presentationId));
        }
        if (!rows.isEmpty()) {
            daoSession.getSlideDBEntityDao().insertInTx(rows);
        }
    }

    private static long readDuration(File videoFile) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoFile.getAbsolutePath());
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value != null ? Long.parseLong(value) : 0L;
        } catch (RuntimeException e) {
            Logger.log(Log.WARN, TAG, "No duration for " + videoFile + ": " + e);
            return 0L;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing left to free
            }
        }
    }

    /** PNG bytes of the middle frame scaled into 500x500, or null when no frame can be read. */
    private static byte[] makeThumbnail(File videoFile, long duration) {
        try {
            Bitmap frame = MediaUtils.INSTANCE.extractVideoFrame(videoFile, duration, null);
            Bitmap scaled = MediaUtils.INSTANCE.scaleBitmap(frame, THUMB_SIZE, THUMB_SIZE);
            return MediaUtils.INSTANCE.bitmapToPngBytes(scaled, false);
        } catch (RuntimeException e) {
            Logger.log(Log.WARN, TAG, "No thumbnail for " + videoFile + ": " + e);
            return null;
        }
    }

    private static String defaultName(File videoFile) {
        String name = videoFile.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    // ---------------------------------------------------------------------------------------
    // Slides

    /** The presentation's slides in their original order (empty when it has none). */
    public static List<SlideDBEntity> loadSlides(long presentationId) {
        List<SlideDBEntity> slides = new ArrayList<>(daoSession.getSlideDBEntityDao().queryBuilder()
                .where(SlideDBEntityDao.Properties.PresentationFkId.eq(presentationId))
                .list());
        Collections.sort(slides, SlideOriginalPositionComparator.INSTANCE);
        return slides;
    }

    /**
     * Deletes the image files of these slides (slides/slide_<imageId> in the app's files folder),
     * except images that a slide outside the list still shows. The rows are left to the caller.
     */
    public static void removeSlideImages(List<SlideDBEntity> slides) {
        if (slides == null || slides.isEmpty() || applicationContext == null) {
            return;
        }
        Set<Long> ids = new HashSet<>();
        Set<String> imageIds = new HashSet<>();
        for (SlideDBEntity slide : slides) {
            if (slide.getId() != null) {
                ids.add(slide.getId());
            }
            if (slide.getImageId() != null) {
                imageIds.add(slide.getImageId());
            }
        }
        File folder = new File(applicationContext.getFilesDir().getPath(), "slides");
        for (String imageId : imageIds) {
            boolean usedElsewhere = false;
            for (SlideDBEntity other : daoSession.getSlideDBEntityDao().queryBuilder()
                    .where(SlideDBEntityDao.Properties.ImageId.eq(imageId)).list()) {
                if (other.getId() != null && !ids.contains(other.getId())) {
                    usedElsewhere = true;
                    break;
                }
            }
            if (!usedElsewhere) {
                File image = new File(folder, "slide_" + imageId);
                if (image.exists() && !image.delete()) {
                    Logger.log(Log.WARN, TAG, "Could not delete slide image " + image);
                }
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // Upload metadata

    /**
     * Records an uploaded part as a new part entity, stored and put in the metadata's list in place
     * of the worker's "running" placeholder for that part, so the list never counts the part twice.
     */
    public void addS3Part(S3MetadataDbEntity metadata, int partNumber, String eTag) {
        S3PartDbEntity part = new S3PartDbEntity(null, eTag, "uploaded", partNumber, metadata.getId());
        daoSession.getS3PartDbEntityDao().insert(part);
        List<S3PartDbEntity> parts = metadata.getS3PartDbEntityList();
        if (parts != null) {
            for (int i = 0; i < parts.size(); i++) {
                if (parts.get(i).getPartNumber() == partNumber && "running".equals(parts.get(i).getUploadingState())) {
                    parts.set(i, part);
                    return;
                }
            }
            parts.add(part);
        }
    }

    /** Deletes the metadata's stored parts, on the calling thread. */
    public static void deleteS3Parts(ProjectRepository repository, S3MetadataDbEntity metadata) {
        if (metadata == null) {
            return;
        }
        synchronized (metadata) {
            metadata.resetS3PartDbEntityList();
            List<S3PartDbEntity> parts = metadata.getS3PartDbEntityList();
            if (parts != null && !parts.isEmpty()) {
                repository.getDaoSession().getS3PartDbEntityDao().deleteInTx(parts);
            }
            metadata.resetS3PartDbEntityList();
        }
    }

    /** Drops metadata whose cloud upload is gone, with its parts, in the background. */
    public void removeOrphanMetadata(final S3MetadataDbEntity metadata) {
        if (metadata == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                removeMetadataNow(metadata);
            }
        });
    }

    private void removeMetadataNow(S3MetadataDbEntity metadata) {
        deleteS3Parts(this, metadata);
        if (metadata.getId() != null) {
            List<ProjectDbEntity> owners = daoSession.getProjectDbEntityDao().queryBuilder()
                    .where(ProjectDbEntityDao.Properties.S3MetadataFkId.eq(metadata.getId())).list();
            for (ProjectDbEntity owner : owners) {
                owner.setS3MetadataDbEntity(null);
                daoSession.getProjectDbEntityDao().update(owner);
            }
            daoSession.getS3MetadataDbEntityDao().deleteByKey(metadata.getId());
        }
    }

    // ---------------------------------------------------------------------------------------
    // Users and editing data

    /** The stored user with this remote id, or null. Runs on the calling thread. */
    public UserDbEntity findUser(String remoteId) {
        if (remoteId == null) {
            return null;
        }
        List<UserDbEntity> users = daoSession.getUserDbEntityDao().queryBuilder()
                .where(UserDbEntityDao.Properties.RemoteId.eq(remoteId))
                .orderDesc(UserDbEntityDao.Properties.Id)
                .limit(1)
                .list();
        return users.isEmpty() ? null : users.get(0);
    }

    /**
     * Writes the user in the background: an update when it is stored, else an insert. The serial
     * executor keeps it after an InsertUserTask queued earlier for the same entity.
     */
    public static void updateUser(final UserDbEntity user) {
        if (user == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                daoSession.getUserDbEntityDao().save(user);
            }
        });
    }

    /**
     * Looks up the editing data stored for this user and project in the background. The callback
     * gets the row through onSuccess, or onFailure(null) when there is none or an id is no number.
     */
    public void loadEditingData(final String userId, final String projectId,
                                final ResultCallback<ProjectEditingDataDbEntity, Void> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ProjectEditingDataDbEntity found = null;
                try {
                    List<ProjectEditingDataDbEntity> rows = daoSession.getProjectEditingDataDbEntityDao().queryBuilder()
                            .where(ProjectEditingDataDbEntityDao.Properties.UserId.eq(Long.parseLong(userId)),
                                    ProjectEditingDataDbEntityDao.Properties.ProjectId.eq(Long.parseLong(projectId)))
                            .limit(1)
                            .list();
                    found = rows.isEmpty() ? null : rows.get(0);
                } catch (NumberFormatException e) {
                    Logger.log(Log.WARN, TAG, "loadEditingData(): bad id " + userId + "/" + projectId);
                }
                final ProjectEditingDataDbEntity result = found;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (result != null) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFailure(null);
                        }
                    }
                });
            }
        });
    }
}

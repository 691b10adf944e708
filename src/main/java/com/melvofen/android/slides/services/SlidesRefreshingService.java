/*
 * Syncs the slides of one presentation project with a cloud API and downloads any missing slide
 * images into local files, refreshing the project thumbnail from the first slide. onHandleIntent
 * runs on the IntentService worker thread. It checks that the session user is the one named in the
 * intent and applies an optional override of the download flag. When the presentation is flagged
 * for resync, it reconciles stored slides with the remote list, then submits a
 * SlideImageDownloader to the pool for each slide not yet loaded. Downloaders save the file, mark
 * the slide loaded and post a repository refresh to the main handler; an expired slide URL makes
 * the service flag a resync and start itself again.
 */
package com.melvofen.android.slides.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import app.api.callback.ResultHolderCallback;
import app.api.callback.MelvofenCloudApiHelper;
import app.api.callback.CloudApi;

import kotlin.collections.CollectionsKt;

import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.db.greendao.PresentationDbEntity;
import com.melvofen.android.db.greendao.ProjectDbEntity;
import com.melvofen.android.db.greendao.SlideDBEntity;
import com.melvofen.android.utils.Logger;
import com.melvofen.android.utils.MediaUtils;

import app.data.ProjectRepository;

import events.PresentationSyncedEvent;

import app.login.AccountHelper;
import app.login.UserProfile;

import app.presentation.Presentation;
import model.SlideInfo;

import retrofit2.Call;
import retrofit2.Response;

import app.api.ApiResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Can be started to sync slides of the presentation project
 */
public final class SlidesRefreshingService extends IntentService {
    public static final String TAG = SlidesRefreshingService.class.getSimpleName();
    /**
     * Static and shared by the service and every downloader task; it keeps no state of its own.
     */
    public static final ThumbnailGenerator thumbnailGenerator = new ThumbnailGenerator();

    /**
     * Action and extra keys are built from the fully qualified class name, so senders must use
     * these constants rather than literal strings.
     */
    public static final String ACTION_SYNC_PRESENTATION = SlidesRefreshingService.class.getName() + "ACTION_SYNC_PRESENTATION";
    public static final String EXTRA_PRESENTATION_PROJECT_ID = SlidesRefreshingService.class.getName() + ".EXTRA_PRESENTATION_PROJECT_ID";
    public static final String EXTRA_USER_ID = SlidesRefreshingService.class.getName() + "EXTRA_USER_ID";
    public static final String EXTRA_DOWNLOAD_ALLOWANCE = SlidesRefreshingService.class.getName() + "EXTRA_DOWNLOAD_ALLOWANCE";
    /**
     * Fixed pool of five threads with an unbounded queue, so at most five slide downloads run at
     * once and any further tasks wait in the queue.
     */
    public final ThreadPoolExecutor executor = new ThreadPoolExecutor(5, 5, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    public SlidesRefreshingService() {
        super(TAG);
        // Prestarting the core threads makes all five workers exist before the first intent is
        // handled.
        executor.prestartAllCoreThreads();
    }

    @Override
    public void onDestroy() {
        // shutdown accepts no new tasks but lets already submitted downloads run, so downloads
        // queued by the last intent keep going after the service is destroyed.
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // The sync is tied to the user who requested it; for example, a null intent gives a null
        // userId, which never equals a non-null remote id, so the run is abandoned.
        UserProfile user = AccountHelper.INSTANCE.getSession();
        String userId = intent != null ? intent.getStringExtra(EXTRA_USER_ID) : null;
        if (user.getRemoteId() == null || !user.getRemoteId().equals(userId)) {
            Logger.log(Log.WARN, TAG, "Current user(" + user.getRemoteId() + ") is not the one, who started slides sync(" + userId + "). Aborting Sync process.");
            stopSelf();
            return;
        }

        // Stays null unless the extra holds a Boolean; a missing extra, or one of another type
        // whose ClassCastException is swallowed, leaves the stored download flag untouched.
        Boolean forceDownload = null;
        if (intent != null && intent.getExtras() != null) {
            try {
                //noinspection ConstantConditions
                forceDownload = (Boolean) intent.getExtras().get(EXTRA_DOWNLOAD_ALLOWANCE);
            } catch (ClassCastException ignore) {
            }
        }

        String actionFromIntentData = intent != null ? intent.getAction() : null;
        if (ACTION_SYNC_PRESENTATION.equals(actionFromIntentData)) {
            Logger.log(Log.DEBUG, TAG, "ACTION_SYNC_PRESENTATION, id =" + intent.getLongExtra(EXTRA_PRESENTATION_PROJECT_ID, -1));
            // Defaults to -1 when the extra is missing, which the lookup below then fails to find.
            long projectId = intent.getLongExtra(EXTRA_PRESENTATION_PROJECT_ID, -1);
            ProjectDbEntity presentationProject = ProjectRepository.INSTANCE.getDaoSession().getProjectDbEntityDao().load(projectId);
            if (presentationProject == null) {
                Logger.log(Log.ERROR, TAG, "doSyncPresentationProject() for project id= " + projectId + " : No such project in DB already. Skipping.");
                return;
            }
            final PresentationDbEntity existingPresentationDBEntity = presentationProject.getPresentationDbEntity();
            if (existingPresentationDBEntity == null) {
                Logger.log(Log.ERROR, TAG, "doSyncPresentationProject() for project id= " + projectId + " : No such presentation in DB already. Skipping.");
                return;
            }
            // The forced value is saved and announced before the permission check, so forcing
            // false still notifies listeners and then ends this run at the next check.
            if (forceDownload != null) {
                Logger.log(Log.INFO, TAG, "doSyncPresentationProject() for project id= " + projectId + " : Forcing downloadAllowed = " + forceDownload);
                existingPresentationDBEntity.setDownloadAllowed(forceDownload);
                existingPresentationDBEntity.update();
                // Posting to the main handler runs the event on the main thread instead of this
                // worker thread.
                MelvofenCapture.mainHandler.post(new PresentationSyncedEvent(presentationProject));
            }

            if (!existingPresentationDBEntity.getDownloadAllowed()) {
                Logger.log(Log.WARN, TAG, "doSyncPresentationProject() for project id= " + projectId + " : This presentation is not allowed for syncronization. Skipping.");
                return;
            }

            boolean shouldBeSkipped = false;
            // The remote slide list is fetched only when a resync is flagged; otherwise the run
            // goes straight to downloading pending images.
            if (existingPresentationDBEntity.getRequireResync()) {
                Logger.log(Log.DEBUG, TAG, "Resyncing presentation id= " + existingPresentationDBEntity.getRemoteId());
                List<SlideDBEntity> existingSlides = existingPresentationDBEntity.getSlideDBEntityList();
                CloudApi api = MelvofenCloudApiHelper.INSTANCE.createApi(SlidesRefreshingService.this, user.getToken());
                String presentationRemoteId = existingPresentationDBEntity.getRemoteId();
                // The call is executed synchronously on this worker thread, and its response is
                // handed to a ResultHolderCallback whose result field is read back as the
                // Presentation; an IOException goes to onError and leaves the details null.
                ResultHolderCallback callback = new ResultHolderCallback<>();
                Presentation presentationDetails;
                try {
                    Call<ApiResponse<Presentation>> call = api.getPresentation(presentationRemoteId);
                    Response<ApiResponse<Presentation>> response = call.execute();
                    callback.onResponse(call, response);
                    presentationDetails = (Presentation) callback.result;
                } catch (IOException e) {
                    callback.onError(e);
                    presentationDetails = null;
                }
                List<SlideInfo> currentSlides = null;
                if (presentationDetails != null) {
                    // Positions are 1-based in server order: the first remote slide gets 1 and the
                    // third gets 3. The copy is mutable so matched entries can be removed below.
                    int i = 0;
                    currentSlides = CollectionsKt.toMutableList(presentationDetails.getSlides());
                    for (SlideInfo slideInfo : currentSlides) {
                        i += 1;
                        slideInfo.setPosition(i);
                    }
                }
                // Returning here keeps requireResync set, so the next run fetches the list again.
                if (currentSlides == null) {
                    Logger.log(Log.ERROR, TAG, "doSyncPresentationProject() for project id= " + projectId + " : Error during receiving presentation details. Skipping.");
                    return;
                }

                // Slides still present on the web are updated and dropped from the list of slides to delete
                Iterator<SlideDBEntity> existingIterator = existingSlides.iterator();
                // Nested match on remote id. Afterwards existingSlides holds only slides gone from
                // the server, which are deleted, and currentSlides holds only slides new to the
                // device, which are inserted. The list from getSlideDBEntityList is edited in
                // place here, which is why it is reset and reloaded further down.
                while (existingIterator.hasNext()) {
                    SlideDBEntity existing = existingIterator.next();
                    Iterator<SlideInfo> webIterator = currentSlides.iterator();
                    while (webIterator.hasNext()) {
                        SlideInfo fromWeb = webIterator.next();
                        if (TextUtils.equals(existing.getRemoteId(), fromWeb.getRemoteId())) {
                            Integer originalPosition = existing.getOriginalPosition();
                            int position = fromWeb.getPosition();
                            // The null check comes first because the comparison unboxes
                            // originalPosition. For example, stored 2 and remote 1 update the
                            // slide to 1, and if its image is already loaded the thumbnail is
                            // rebuilt, since it is now the first slide.
                            if (originalPosition == null || originalPosition != position) {
                                Logger.log(Log.DEBUG, TAG, "Slide changed its position within presentation. SlideId: " + existing.getRemoteId() + ", oldPos: " + existing.getOriginalPosition() + ", newPos: " + fromWeb.getPosition());
                                existing.setOriginalPosition(fromWeb.getPosition());
                                Integer newPosition = existing.getOriginalPosition();
                                if (newPosition != null && newPosition == 1 && existing.getIsImageLoaded()) {
                                    thumbnailGenerator.updateThumbnail(this, presentationProject, existing);
                                }
                            }
                            // The stored URL is replaced with the one just received, which lets a
                            // slide whose old URL expired be downloaded in the loop below.
                            existing.setRemoteURL(fromWeb.getRemoteUrl());
                            existing.update();
                            // Removing through the iterators avoids
                            // ConcurrentModificationException while both lists are being walked.
                            existingIterator.remove();
                            webIterator.remove();
                        }
                    }
                }

                Logger.log(Log.DEBUG, TAG, "Filtering presentation id= " + existingPresentationDBEntity.getRemoteId() + ": goingToDeleteSlides: " + existingSlides.size() + ", goingToAddSlides: " + currentSlides.size());
                if (!existingSlides.isEmpty()) {
                    // Image files are removed before the rows are deleted in one transaction.
                    ProjectRepository.INSTANCE.removeSlideImages(existingSlides);
                    ProjectRepository.INSTANCE.getDaoSession().getSlideDBEntityDao().deleteInTx(existingSlides);
                }
                if (!currentSlides.isEmpty()) {
                    for (SlideInfo ni : currentSlides) {
                        // Remote slides without an image id are never stored.
                        if (!TextUtils.isEmpty(ni.getImageId())) {
                            // The id is null so the database assigns one; the loaded flag starts
                            // false, so the download loop below picks the slide up.
                            SlideDBEntity newSlideDBEntity = new SlideDBEntity(null, ni.getImageId(), ni.getRemoteId(), ni.getRemoteUrl(),
                                    ni.getPosition(), false, null, null, presentationProject.getPresentationDbEntity().getId());
                            ProjectRepository.INSTANCE.getDaoSession().getSlideDBEntityDao().insert(newSlideDBEntity);
                        }
                    }
                }
                // Reset drops the cached, edited list so the next getter queries the database and
                // sees the inserted rows and not the deleted ones.
                existingPresentationDBEntity.resetSlideDBEntityList();
                // reloads the slides from the database
                existingPresentationDBEntity.getSlideDBEntityList();
                // The flag is cleared only after reconciliation has finished.
                existingPresentationDBEntity.setRequireResync(false);
                existingPresentationDBEntity.update();
                MelvofenCapture.mainHandler.post(new PresentationSyncedEvent(presentationProject));
            }

            // Runs whether or not a resync happened above.
            List<SlideDBEntity> existingSlidesAfterFilter = existingPresentationDBEntity.getSlideDBEntityList();
            for (SlideDBEntity slide : existingSlidesAfterFilter) {
                if (!slide.getIsImageLoaded()) {
                    final String remoteURL = slide.getRemoteURL();
                    final Uri slideUri = Uri.parse(remoteURL);
                    boolean urlExpired = false;
                    try {
                        // Expires is read as seconds and converted to milliseconds, so
                        // Expires=1000 is compared as 1,000,000 ms against the current time. A
                        // missing or non-numeric value throws, is logged, and counts as not
                        // expired, so the download is still tried.
                        urlExpired = System.currentTimeMillis() > TimeUnit.SECONDS.toMillis(Long.valueOf(slideUri.getQueryParameter("Expires")));
                    } catch (Exception e) {
                        Logger.log(Log.ERROR, TAG, "checkUrlExpired(). Error proceeding URL = " + remoteURL + e.getClass().getSimpleName() + ": " + e.getMessage());
                    }
                    if (urlExpired) {
                        shouldBeSkipped = true;
                        Logger.log(Log.WARN, TAG, "Url expired for slide id= " + slide.getRemoteId());
                    } else {
                        // Downloads run concurrently on the pool; this method does not wait for
                        // them.
                        executor.submit(new SlideImageDownloader(this, presentationProject, slide));
                    }
                }
            }

            // One expired URL flags the whole presentation for resync, while slides with valid
            // URLs were already submitted above.
            if (shouldBeSkipped) {
                existingPresentationDBEntity.setRequireResync(true);
                existingPresentationDBEntity.update();
                // schedule another sync to get fresh slide URLs
                Intent resyncIntent = new Intent(this, SlidesRefreshingService.class);
                resyncIntent.setAction(ACTION_SYNC_PRESENTATION);
                resyncIntent.putExtra(EXTRA_PRESENTATION_PROJECT_ID, presentationProject.getId());
                resyncIntent.putExtra(EXTRA_USER_ID, user.getRemoteId());
                // A null allowance makes forceDownload null on the next run, so the stored
                // download flag is left as it is.
                resyncIntent.putExtra(EXTRA_DOWNLOAD_ALLOWANCE, (Serializable) null);
                // The new intent queues behind any pending ones on the same worker thread, which
                // then refetches fresh URLs.
                startService(resyncIntent);
            }
        }
    }


    /**
     * Runs on a pool thread for one slide: it writes the slide entity from that thread and posts
     * the repository refresh to the main thread.
     */
    public static final class SlideImageDownloader implements Runnable {
        public static final String TAG = SlideImageDownloader.class.getSimpleName();

        public final SlideDBEntity slideDBEntity;
        public final Context context;
        public final ProjectDbEntity projectDbEntity;

        public SlideImageDownloader(Context context, ProjectDbEntity projectDbEntity, SlideDBEntity slideDBEntity) {
            this.projectDbEntity = projectDbEntity;
            this.context = context;
            this.slideDBEntity = slideDBEntity;
        }

        @Override
        public void run() {
            Logger.log(Log.DEBUG, TAG, "Starting task for slide = " + (slideDBEntity != null ? slideDBEntity.getId() : null));
            SlideDBEntity entity = this.slideDBEntity;
            if (entity == null) {
                return;
            }
            // A file already on disk counts as success, so the slide is marked loaded without
            // downloading it again.
            boolean isSuccessful = MediaUtils.INSTANCE.getSlideImageFile(context, entity.getImageId()).exists();
            if (!isSuccessful) {
                isSuccessful = doLoadSlideImage(context, slideDBEntity);
            }
            if (isSuccessful) {
                slideDBEntity.setIsImageLoaded(true);
                slideDBEntity.update();
                // Only the slide at position 1 feeds the project thumbnail.
                if (slideDBEntity.getOriginalPosition() != null && slideDBEntity.getOriginalPosition() == 1) {
                    thumbnailGenerator.updateThumbnail(context, projectDbEntity, slideDBEntity);
                }
                // replaceProject and publish run on the main thread through the main handler.
                MelvofenCapture.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ProjectRepository repository = ProjectRepository.INSTANCE;
                        repository.getDataKeeper().replaceProject(projectDbEntity);
                        repository.getDataKeeper().publish();
                    }
                });
            }
        }

        /**
         * On failure it deletes the file named slide_<imageId> in the slides folder under the app
         * files directory, creating the folder first if it is missing, so a partly written file at
         * that path is not kept.
         */
        private static boolean doLoadSlideImage(Context context, final SlideDBEntity slide) {
            boolean isSuccessful = doLoadFromURL(context, slide.getImageId(), slide.getRemoteURL());

            if (!isSuccessful) {
                Logger.log(Log.ERROR, TAG, "doLoadSlideImage() failed to download image for " + slide.getImageId() + ". Clean up broken files.");
                File slidesDir = new File(context.getFilesDir().getPath(), "slides");
                if (!slidesDir.isDirectory()) {
                    if (slidesDir.mkdir()) {
                        Logger.log(Log.DEBUG, "getSlideImageFile()", "Creating folder for slides. Success.");
                    } else {
                        Logger.log(Log.ERROR, "getSlideImageFile()", "Failed to create folder for slides.");
                    }
                }
                new File(slidesDir, "slide_" + slide.getImageId()).delete();
            }

            return isSuccessful;
        }

        /**
         * Returns true only when a new file was created and the stream was copied into it; an
         * IOException while opening the connection returns false.
         */
        private static boolean doLoadFromURL(Context context, String imageName, String sourceURL) {
            boolean isSaveSucceed = false;
            try {
                URL url = new URL(sourceURL);
                URLConnection connection = url.openConnection();
                // Caching is turned off so every attempt reads from the network.
                connection.setUseCaches(false);
                InputStream inputStream = connection.getInputStream();
                MediaUtils instance = MediaUtils.INSTANCE;
                File imageFile = instance.getSlideImageFile(context, imageName);
                // An existing file is deleted before rewriting; if the path is a directory or
                // cannot be deleted, nothing is written and false is returned.
                if (inputStream != null && (!imageFile.exists() || (!imageFile.isDirectory() && imageFile.delete()))) {
                    try {
                        // createNewFile returns false if the file already exists again, and then
                        // no copy happens.
                        if (imageFile.createNewFile()) {
                            FileOutputStream fos = new FileOutputStream(imageFile);
                            instance.copyStream(inputStream, fos);
                            isSaveSucceed = true;
                        }
                    } catch (IOException e) {
                        Logger.log(Log.ERROR, "saveInputStreamToFile", e.getMessage());
                    }
                }
                if (!isSaveSucceed) {
                    Logger.log(Log.ERROR, TAG, "doLoadFromURL(): failed for  " + imageName);
                }
                if (isSaveSucceed) {
                    Logger.log(Log.DEBUG, TAG, "doLoadFromURL(): Complete successfully for " + imageName);
                }
            } catch (IOException e) {
                Logger.log(Log.ERROR, TAG, "doLoadFromURL(): " + e.getClass().getSimpleName() + ": " + e.getMessage());
            }
            return isSaveSucceed;
        }
    }

    public static final class ThumbnailGenerator {
        /**
         * Decodes the slide image file, scales it to 500 by 500 through MediaUtils, encodes it as
         * PNG and stores the bytes on the project. A missing file is logged and yields a null
         * bitmap, and nothing is stored unless scaleBitmap returns a bitmap.
         */
        public void updateThumbnail(Context context, ProjectDbEntity projectDbEntity, SlideDBEntity slideEntity) {
            byte[] thumbBytes = null;
            Bitmap originalBitmap;
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(MediaUtils.INSTANCE.getSlideImageFile(context, slideEntity.getImageId()));
                originalBitmap = BitmapFactory.decodeStream(inputStream);
            } catch (FileNotFoundException e) {
                Logger.log(Log.ERROR, "getSlideAsBitmap()", "Failed to get slide image: " + e.getClass().getSimpleName() + ": " + e.getMessage());
                originalBitmap = null;
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Logger.log(Log.ERROR, "getSlideAsBitmap()", "Exception during closing inputStream" + e.getClass().getSimpleName() + ": " + e.getMessage());
                    }
                }
            }
            Bitmap scaledBitmap = MediaUtils.INSTANCE.scaleBitmap(originalBitmap, 500, 500);
            if (scaledBitmap != null && projectDbEntity != null) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                try {
                    // PNG is lossless, so Android ignores the quality argument of 0.
                    if (scaledBitmap.compress(Bitmap.CompressFormat.PNG, 0, byteArrayOutputStream)) {
                        thumbBytes = byteArrayOutputStream.toByteArray();
                    }
                } catch (Throwable e) {
                    Logger.log(Log.ERROR, e.getClass().getSimpleName(), e.getMessage());
                } finally {
                    try {
                        byteArrayOutputStream.close();
                    } catch (IOException e) {
                        Logger.log(Log.ERROR, e.getClass().getSimpleName(), e.getMessage());
                    }
                }
                // If compression failed, thumbBytes is still null and the project's thumbnail is
                // set to null.
                projectDbEntity.setThumbData(thumbBytes);
                projectDbEntity.update();
            }
        }
    }
}

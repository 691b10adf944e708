/*
 * Trims a project's video on a message-handler thread and stores the result in one of two ways. A
 * message with what == 1 and a TrimRequest starts performTrim, which cuts the source video into a
 * temp file in the selected storage. With TRIM_ORIGINAL the temp file replaces the source and the
 * existing project record is updated. With CREATE_NEW it is moved to a new video file and saved as
 * a new project. Bookmarks, audio channels and slides are clipped to the trimmed window and
 * shifted so that startTime becomes zero. Results and errors reach the callback on the main
 * thread, and the handler thread's looper is quit when performTrim finishes.
 */
package app.trim

import android.os.Handler
import android.os.Looper
import android.os.Message
import app.login.AccountHelper
import app.bookmarks.BookmarkData
import app.errors.StorageException
import app.errors.TrimException
import app.handlers.MessageHandler
import app.metadata.AudioChannelRange
import app.metadata.PresentationInfo
import app.metadata.ProjectParams
import app.metadata.SlideRange
import app.projects.ProjectAddedNotifier
import app.data.ProjectRepository
import reporting.ErrorReporter
import com.melvofen.android.MelvofenCapture
import com.melvofen.android.db.greendao.ProjectDbEntity
import com.melvofen.android.db.greendao.SlideDBEntity
import com.melvofen.android.utils.MediaFiles
import com.melvofen.android.utils.StorageUtils
import com.melvofen.android.utils.ThreadUtils
import com.melvofen.android.video.trim.TrimMode
import java.io.File
import java.io.IOException

class TrimWorker(val project: ProjectDbEntity, val callback: TrimCallback?) :
    MessageHandler() {
    /**
     * The callback object is also passed into VideoTrimmer.trim, which receives it with the rest
     * of the interface.
     */
    interface TrimCallback {
        fun onTrimmed(project: ProjectDbEntity?, mode: TrimMode?)
        fun onProgress(progress: Int)
        fun onError(error: TrimException?)
    }

    /**
     * Bound to the main looper so that notifyError and notifyTrimmed can deliver results on the
     * main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())


    /**
     * Only what == 1 is handled; other messages are ignored. An IOException from performTrim is
     * reported and then passed on as a StorageException, while TrimException is handled inside
     * performTrim.
     */
    override fun handleMessage(message: Message) {
        when (message.what) {
            // trim request carrying a TrimRequest
            1 -> {
                val request = message.obj as TrimRequest
                try {
                    performTrim(request)
                } catch (e: IOException) {
                    ErrorReporter.report(e, "Storage unavailable", null)
                    notifyError(StorageException(e))
                }
            }
        }
    }

    /**
     * Keeps bookmarks with startTime <= time < endTime and shifts them. For a window of
     * 5000–20000, a bookmark at 7000 becomes 2000 and one at 20000 is dropped. Returns null when
     * the entity list is null, and an empty list when no bookmark falls inside.
     */
    private fun collectBookmarks(request: TrimRequest): List<BookmarkData>? {
        val result: MutableList<BookmarkData> = ArrayList()
        val videoDbEntity = request.project.videoDbEntity
        val bookmarkDbEntities = videoDbEntity.bookmarkDbEntityList ?: return null
        for (bookmark in bookmarkDbEntities) {
            if (bookmark.relativeTime >= request.startTime && bookmark.relativeTime < request.endTime) {
                result.add(BookmarkData(bookmark.type, (bookmark.relativeTime - request.startTime), bookmark.markerIndex))
            }
        }
        return result
    }

    /**
     * Keeps channels that overlap the window and clamps them to it. For a window of 5000–20000, a
     * channel at 3000–8000 becomes 0–3000 and one at 18000–25000 becomes 13000–15000. Returns null
     * when the entity list is null.
     */
    private fun collectAudioChannels(request: TrimRequest): List<AudioChannelRange>? {
        val result: MutableList<AudioChannelRange> = ArrayList()
        val videoDbEntity = request.project.videoDbEntity
        val channels = videoDbEntity.audioChannelDbEntityList ?: return null
        for (channel in channels) {
            if (channel.timeEnd > request.startTime && channel.timeStart < request.endTime) {
                val start =
                    if (channel.timeStart < request.startTime) 0L else (channel.timeStart - request.startTime)
                val end =
                    if (channel.timeEnd > request.endTime) (request.endTime - request.startTime).toLong() else (channel.timeEnd - request.startTime)
                result.add(AudioChannelRange(channel, start, end))
            }
        }
        return result
    }

    /**
     * Slides without a video offset are skipped, and later slides before endTime are shifted. The
     * last slide in list order whose offset is at or before startTime becomes the opening slide at
     * offset 0. With startTime 5000, endTime 20000 and offsets 0, 4000, 9000 and 30000, the result
     * is the 4000 slide at 0 and the 9000 slide at 4000. Returns an empty list when there is no
     * presentation.
     */
    private fun collectSlides(request: TrimRequest): List<SlideRange> {
        var defaultSlide: SlideDBEntity? = null
        val result: MutableList<SlideRange> = ArrayList()
        val presentationDbEntity = request.project.presentationDbEntity
        if (presentationDbEntity != null) {
            for (slide in presentationDbEntity.slideDBEntityList) {
                val videoOffset = slide.metaVideoOffset ?: continue
                if (videoOffset <= request.startTime) {
                    defaultSlide = slide
                    continue
                }
                if (videoOffset < request.endTime) {
                    result.add(SlideRange(slide, videoOffset - request.startTime))
                }
            }
            if (defaultSlide != null) {
                result.add(0, SlideRange(defaultSlide, 0))
            }
        }
        return result
    }

    /**
     * Returns 0 when the project has no presentation.
     */
    private fun presentationId(request: TrimRequest): Long {
        val presentation = request.project.presentationDbEntity
        return if (presentation != null) presentation.id else 0
    }

    /**
     * When called off the main thread, it reposts itself to mainHandler. A null callback means the
     * error is dropped.
     */
    private fun notifyError(e: TrimException) {
        if (ThreadUtils.isMainThread()) {
            if (callback != null) {
                callback.onError(e)
            }
        } else {
            mainHandler.post { notifyError(e) }
        }
    }

    private fun notifyTrimmed(trimmedProject: ProjectDbEntity, mode: TrimMode) {
        if (ThreadUtils.isMainThread()) {
            if (callback != null) {
                callback.onTrimmed(trimmedProject, mode)
            }
        } else {
            mainHandler.post { notifyTrimmed(trimmedProject, mode) }
        }
    }

    @Throws(IOException::class)
    fun performTrim(request: TrimRequest) {
        val capture = MelvofenCapture.getInstance()
        // The storage directory is created when it is missing. The temp file always uses the same
        // fixed name inside it.
        val directory = File(StorageUtils.getSelectedStorage(capture).path)
        if (!directory.exists()) {
            directory.mkdirs()
        }
        val temp = File(directory, "temp.tmp")
        val src = request.project.videoDbEntity.fullFileName
        try {
            // Writes the trimmed range into temp. A TrimException thrown here is caught below,
            // while an IOException propagates to handleMessage.
            VideoTrimmer.trim(
                src, temp, request.startTime, request.endTime,
                callback
            )
            val trimmedProject: ProjectDbEntity?
            when (request.storingType) {
                // The source is deleted first, then temp is renamed into its path. If either step
                // fails, an error is reported and the project record is left unchanged.
                TrimMode.TRIM_ORIGINAL -> {
                    val source = File(src)
                    if (source.delete()) {
                        if (!temp.renameTo(source)) {
                            notifyError(TrimException())
                            return
                        }
                        val oldPresentation = request.project.presentationDbEntity
                        val projectTitle = request.name ?: request.project.name
                        // Updates the existing project entity in place, and the returned flag
                        // chooses between onTrimmed and onError.
                        val success = ProjectRepository.updateProjectFromMetadata(
                            request.project, ProjectParams(
                                source,
                                collectSlides(request),
                                PresentationInfo(
                                    presentationId(request),
                                    oldPresentation?.parentRemoteId,
                                    null
                                ),
                                collectAudioChannels(request),
                                collectBookmarks(request),
                                null,
                                projectTitle
                            )
                        )
                        if (success) {
                            notifyTrimmed(request.project, request.storingType)
                        } else {
                            notifyError(TrimException())
                        }
                        return
                    } else {
                        notifyError(TrimException())
                        return
                    }
                }

                // When no new video file can be created, temp is deleted and an error is reported.
                // The return inside run exits performTrim, but the finally block still runs.
                TrimMode.CREATE_NEW -> {
                    val target =
                        File(MediaFiles.createVideoFile(capture) ?: run {
                            temp.delete()
                            notifyError(TrimException())
                            return
                        })
                    if (temp.renameTo(target)) {
                        // Saves a new project under the current session. ProjectAddedNotifier is
                        // then posted, and the callback is chosen by whether a project came back.
                        trimmedProject = ProjectRepository.saveProject(
                            AccountHelper.INSTANCE.session,
                            ProjectParams(
                                target,
                                collectSlides(request),
                                PresentationInfo(
                                    presentationId(request),
                                    request.project.presentationDbEntity?.parentRemoteId,
                                    null
                                ),
                                collectAudioChannels(request),
                                collectBookmarks(request),
                                null,
                                request.name ?: request.project.name
                            ), null
                        )
                        ProjectRepository.mainHandler.post(ProjectAddedNotifier(trimmedProject))
                        if (trimmedProject != null) {
                            notifyTrimmed(trimmedProject, request.storingType)
                        } else {
                            notifyError(TrimException())
                        }
                        return
                    } else {
                        notifyError(TrimException())
                        return
                    }
                }
            }
            return
        } catch (e: TrimException) {
            temp.delete()
            notifyError(e)
            ErrorReporter.report(e, null, null)
        } finally {
            // Runs after every return path and after both catch outcomes. It quits the handler
            // thread's looper, so no further messages are processed.
            handlerThread.looper.quit()
        }
    }
}

/*
 * Queues video projects for cloud upload one at a time, stores each project's upload state in the
 * repository, and mirrors overall status in one ongoing notification. Public calls (enqueue,
 * pause, cancel and their All and Failed variants) change the queue and project state, then post
 * uploadAttemptTask to the main handler. That task starts a CloudUploader for the first WAITING
 * project on its own background HandlerThread. ProjectUploadListener sends progress to registered
 * UploadListener objects and the notification, and stores a failure in currentFailure, which
 * blocks further attempts until a retry, pause or cancel clears it. State is shared through this
 * singleton's fields without locking.
 */
package com.melvofen.android.upload

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Process
import android.os.SystemClock
import android.util.Log
import androidx.core.app.JobIntentService
import androidx.core.app.NotificationCompat
import app.api.ApiException
import app.api.callback.MelvofenCloudApiHelper
import app.data.ProjectRepository
import app.login.AccountHelper
import app.s3.UploadFailureRecord
import callbacks.S3MetadataCallback
import com.amazonaws.AmazonClientException
import com.melvofen.android.R
import com.melvofen.android.MelvofenCapture
import com.melvofen.android.db.greendao.ProjectDbEntity
import com.melvofen.android.utils.LogTraceUtils
import com.melvofen.android.utils.Logger
import com.melvofen.android.utils.NetworkUtils
import reporting.ErrorReporter
import java.net.UnknownHostException
import java.util.WeakHashMap

public object UploadManager {
  private val context = MelvofenCapture.instance
  /**
   * Listeners here receive progress and failures only for the project id they are mapped to, and
   * only while the registry is enabled.
   */
  public val listenerRegistry: ListenerRegistry = ListenerRegistry()

  /**
   * Holds queued projects in every state, not just WAITING, so paused and failed projects stay
   * listed. In this file an entry is removed only when cancelProject cancels a project that is not
   * the current upload.
   */
  @JvmField val uploadingQueue = mutableSetOf<ProjectDbEntity>()
  /**
   * While this is non-null, uploadAttemptTask returns at once, so at most one upload is started at
   * a time.
   */
  @JvmField var currentUpload: CloudUploader? = null
  private val notification = UploadNotification(context)
  /**
   * Set by ProjectUploadListener.onFailure; while set, uploadAttemptTask shows the blocked state,
   * and enqueue, cancel or pause for that project's id go to the matching Failed method instead.
   */
  private var currentFailure: UploadFailureRecord? = null
  /**
   * Tracks the single receiver registered for connectivity changes so it can be replaced or
   * removed.
   */
  private var connectivityReceiver: ConnectivityChangeReceiver? = null

  /**
   * Any previous receiver is removed first, so two receivers never both retry the same failure.
   */
  private fun registerConnectivityReceiver(receiver: ConnectivityChangeReceiver) {
    unregisterConnectivityReceiver()
    connectivityReceiver = receiver
    notification.context.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
  }

  private fun unregisterConnectivityReceiver() {
    connectivityReceiver?.let {
      // The field is cleared before unregistering, so it ends up null even when the receiver had
      // already unregistered itself.
      connectivityReceiver = null
      try {
        notification.context.unregisterReceiver(it)
      } catch (e: IllegalArgumentException) {
        // already unregistered by the receiver itself
      }
    }
  }

  /**
   * Compares the enum name with the string stored on the entity; with three queued projects, two
   * WAITING and one PAUSED, it returns 2.
   */
  public fun countWaitingUploads(): Int = uploadingQueue.count { UploadingState.WAITING.name == it.uploadingState }

  public fun enqueueProject(projectId: Long?) {
    Logger.log(Log.DEBUG, TAG, "projectId: $projectId. enqueueProject.")
    // The let expression is null when there is no failure, so the comparison with true is false
    // and the normal path runs. retryFailedProject clears currentFailure before calling back here,
    // so this branch is not taken twice.
    if (currentFailure?.let { it.project.id == projectId } == true) {
      retryFailedProject()
      return
    }
    val project = if (projectId !=null) ProjectRepository.findProject(projectId) else null
    // A project is queued only if it exists, has a remote user id and a video, the user is logged
    // in, and it is not the upload already running.
    if (projectId != null && project != null && project.remoteUserId!= null && project.videoDbEntity != null && AccountHelper.INSTANCE.isLoggedIn() && projectId!=currentUpload?.project?.id) {
      ProjectRepository.setUploadState(project, UploadingState.WAITING)
      // The state is set to WAITING before adding, so a project already in the set is still marked
      // waiting again.
      uploadingQueue += project
      Logger.log(Log.DEBUG, TAG, "uploadingQueue: $uploadingQueue")
      notification.refreshNotification()
      // The attempt is posted rather than run directly, so it sees the queue after this call
      // returns.
      scheduleUploadAttempt()
    }
    else {
      Logger.log(Log.WARN, TAG, "projectId: $projectId. enqueueProject(). Skipped")
      return
    }
  }

  public fun cancelProject(projectId: Long?, canceledReason: String?) {
    Logger.log(Log.DEBUG, TAG, "projectId: $projectId. cancelProject.")
    if (currentFailure?.let { it.project.id == projectId } == true) {
      cancelFailedUpload()
      return
    }
    val project = if (projectId !=null) ProjectRepository.findProject(projectId) else null
    // Only projects already in the queue can be cancelled; anything else is logged and ignored.
    if (projectId == null || project == null || project.videoDbEntity == null || uploadingQueue.contains(project).not()) {
      Logger.log(Log.WARN, TAG, "projectId: $projectId. cancelProject(). Skipped")
      return
    }
    val upload = currentUpload
    if (upload != null && upload.project.id == projectId) {
      Logger.log(Log.DEBUG, CLOUD_UPLOADER_TAG, "projectId: ${upload.project.id}. cancelCurrentUpload")
      // pauseCurrentUpload passes a null reason to cancelUpload, so a cancel with no reason is
      // reported as an error and given the manual-cancel text to keep it distinct from a pause.
      var reason = canceledReason
      if (reason == null) {
        reason = upload.context.getString(R.string.upload_cancel_reason_manual)
        val message = "projectId: ${upload.project.id}. cancelCurrentUpload is called with null argument."
        Logger.log(Log.ERROR, CLOUD_UPLOADER_TAG, message)
        ErrorReporter.report(
          LogTraceUtils.buildLogMessage(CLOUD_UPLOADER_TAG, "cancelCurrentUpload()", CloudUploader::class.java, message),
          "error"
        )
      }
      upload.cancelUpload(reason)
    }
    else {
      // A project that is not running is cancelled here directly: marked COMPLETED (the same state
      // onCancel records), dropped from the queue and cleaned up. On this path canceledReason is
      // passed on even when null.
      ProjectRepository.setUploadState(project, UploadingState.COMPLETED)
      uploadingQueue.remove(project)
      Logger.log(Log.DEBUG, TAG, "uploadingQueue: $uploadingQueue")
      CloudUploader.cleanUpUploadState(context, project, null, canceledReason)
      notification.refreshNotification()
    }
  }

  public fun pauseProject(projectId: Long?) {
    Logger.log(Log.DEBUG, TAG, "projectId: $projectId. pauseProject.")
    if (currentFailure?.let { it.project.id == projectId } == true) {
      pauseFailedProject()
      return
    }
    val project = if (projectId !=null) ProjectRepository.findProject(projectId) else null
    if (projectId == null || project == null || project.videoDbEntity == null || uploadingQueue.contains(project).not()) {
      Logger.log(Log.WARN, TAG, "projectId: $projectId. pauseProject(). Skipped")
      return
    }
    // Pausing the running project goes through cancelUpload(null); any other queued project is
    // only marked PAUSED and stays in the queue, so it counts toward the paused notification.
    if (currentUpload?.let { it.project.id==projectId } == true)
      pauseCurrentUpload()
    else {
      ProjectRepository.setUploadState(project, UploadingState.PAUSED)
      notification.refreshNotification()
    }
  }

  public fun pauseCurrentUpload() {
    currentUpload?.let{
      Logger.log(Log.DEBUG, CLOUD_UPLOADER_TAG, "projectId: ${it.project.id}. pauseCurrentUpload()")
      // A null reason is what separates this pause from the cancel in cancelProject.
      it.cancelUpload(null)
    }
  }

  public fun cancelAll() {
    // Iterates over an array copy because cancelProject removes entries from uploadingQueue during
    // the loop.
    for (project in uploadingQueue.toTypedArray()) {
      cancelProject(project.id, context.getString(R.string.upload_cancel_reason_manual_all))
    }
    // Run after all cancels so the notification moves to its final state once, for example DONE
    // when the queue is now empty.
    scheduleUploadAttempt()
  }

  public fun enqueueAll() {
    // Each project goes through enqueueProject's checks, so the running project is skipped by its
    // id check and a failed project is retried instead.
    uploadingQueue.forEach {project-> enqueueProject(project.id) }
  }

  public fun pauseAll() {
    // The running project is paused through pauseCurrentUpload; the others are only marked PAUSED.
    uploadingQueue.forEach { project-> pauseProject(project.id) }
  }

  public fun retryFailedProject() {
    currentFailure?.let {
      val projectId = it.project.id
      // Cleared before enqueueing, so enqueueProject does not route back here and the next attempt
      // is no longer blocked.
      currentFailure = null
      enqueueProject(projectId)
    }
  }

  public fun cancelFailedUpload() {
    currentFailure?.let {
      val projectId = it.project.id
      currentFailure = null
      // The automatic-retry receiver is dropped so it cannot retry a project the user has
      // cancelled.
      unregisterConnectivityReceiver()
      cancelProject(projectId, context.getString(R.string.upload_cancel_reason_manual))
      // Cancelling a failure unblocks the queue, so the next WAITING project can start.
      scheduleUploadAttempt()
    }
  }

  public fun pauseFailedProject() {
    currentFailure?.let {
      val projectId = it.project.id
      currentFailure = null
      unregisterConnectivityReceiver()
      pauseProject(projectId)
      // As in cancelFailedUpload, the queue is unblocked so the next WAITING project can start.
      scheduleUploadAttempt()
    }
  }

  public fun scheduleUploadAttempt() {
    // Every queue decision runs on the main thread; posting the same Runnable several times just
    // repeats the checks, and each run returns early once an upload is running.
    MelvofenCapture.mainHandler.post(uploadAttemptTask)
  }

  /**
   * The checks run in a fixed order: running upload, unresolved failure, empty queue, no waiting
   * project or logged out, and only then a start. Each early exit also sets the matching
   * notification state.
   */
  private val uploadAttemptTask = object: Runnable {
    override fun run() {
      Logger.log(Log.DEBUG, TAG, "attemptUploadNextVideoFromQueue.")
      if (currentUpload !=null) {
        Logger.log(Log.WARN, TAG, "attemptUploadNextVideoFromQueue. Currently Uploading, so skip attempt.")
        return
      }
      val args = Bundle()
      if (currentFailure !=null) {
        Logger.log(Log.WARN, TAG, "attemptUploadNextVideoFromQueue. Blocked until failure resolved by user.")
        notification.onUploadStateChanged(UploadNotification.Companion.STATE_BLOCKED, args)
        return
      }
      if (uploadingQueue.isEmpty()) {
        Logger.log(Log.DEBUG, TAG, "attemptUploadNextVideoFromQueue. Queue is empty")
        notification.onUploadStateChanged(UploadNotification.Companion.STATE_DONE, args)
        return
      }
      val waitingUploadCount = countWaitingUploads()
      if (waitingUploadCount < 1 || AccountHelper.INSTANCE.isLoggedIn().not()) {
        Logger.log(Log.WARN, TAG, "attemptUploadNextVideoFromQueue. No waiting uploads or exceptional situation when user is not logged in. Anyway we are paused as queue is not empty.")
        // In the paused case the count is the whole queue, so three paused projects show as three
        // pending.
        args.putInt(UploadNotification.Companion.waitingNumberKey, uploadingQueue.size)
        notification.onUploadStateChanged(UploadNotification.Companion.STATE_PAUSED, args)
        return
      }
      // mutableSetOf keeps insertion order, so the earliest queued WAITING project is started
      // first.
      for (project in uploadingQueue) {
        if (UploadingState.WAITING.name != project.uploadingState)
          continue
        ProjectRepository.setUploadState(project, UploadingState.UPLOADING)
        val upload =
            CloudUploader(context, project, ProjectUploadListener(project, context), AccountHelper.INSTANCE.getSession())
        // Set before starting, so a new attempt posted during startup sees an upload in progress
        // and skips.
        currentUpload = upload
        upload.checkState(
          "projectId: ${upload.project.id}. Start() ignored as state = ${upload.state}",
          true,
          CloudUploader.STATE_NEW
        )
        // Each upload gets a new background-priority thread, and the uploader's work handler runs
        // on its looper.
        val uploadingThread = HandlerThread("cloudUploadingThread", Process.THREAD_PRIORITY_BACKGROUND)
        uploadingThread.start()
        upload.workHandler = Handler(uploadingThread.looper)
        upload.setState(CloudUploader.STATE_INITIATE_UPLOAD)
        try {
          // May throw CellularNotAllowedException, which the catch below turns into an
          // UPLOAD_OVER_CELLULAR failure.
          upload.checkCellular()
          // S3 metadata has to be requested before the upload itself can begin
          if (upload.project.s3MetadataDbEntity == null) {
            MelvofenCloudApiHelper.uploadProject(
              upload.context,
              upload.project,
              upload.accountOwner,
              CloudUploader.regionNames,
              S3MetadataCallback(upload)
            )
          } else {
            upload.start()
          }
        } catch (e: CloudUploader.CellularNotAllowedException) {
          // Reported through the uploader's own failure path, with the not-allowed-over-cellular
          // message as the reason.
          upload.onFailure(
            e,
            CloudUploader.FailureInfo(CloudUploader.FailureType.UPLOAD_OVER_CELLULAR, false),
            upload.context.getString(R.string.uploading_error_upload_over_cellular_is_not_allowed_message)
          )
        }
        Logger.log(Log.DEBUG, TAG, "attemptUploadNextVideoFromQueue. Found projectId: ${project.id}")
        // The started project no longer counts as waiting; with 3 waiting, the notification shows
        // 2 awaiting.
        args.putInt(UploadNotification.Companion.waitingNumberKey, waitingUploadCount-1)
        args.putString(UploadNotification.Companion.uploadNameKey, project.name)
        notification.onUploadStateChanged(UploadNotification.Companion.STATE_UPLOADING, args)
        // Only one project is started per attempt.
        break
      }
    }
  }

  /**
   * Stored on ProjectDbEntity as the constant's name string, which is why comparisons use .name.
   */
  public enum class UploadingState {
    WAITING, PAUSED, UPLOADING, FAILED, COMPLETED
  }

  /**
   * One listener is created per started upload and is bound to that project; it updates the
   * repository, UI listeners and the shared notification.
   */
  public class ProjectUploadListener constructor(
      public val project: ProjectDbEntity,
      applicationContext: Context) : app.s3.UploadListener {

    override fun onStart() {
      // does nothing
    }

    override fun onPartProgress(partIndex: Int, partCount: Int, bytesTransferred: Long) {
      // does nothing
    }

    override fun onProgress(progress: Int, eta: Long) {
      Logger.log(Log.VERBOSE, TAG, "projectId: ${project.id}. onUploadProgress.")
      val projectId: Long = project.id
      if (listenerRegistry.enabled) {
        // Iterates over a copy, since the weak map can lose entries to garbage collection or gain
        // registrations while listeners are called.
        val listeners = HashMap(listenerRegistry.listeners)
        for (key in listeners.keys) {
          val listenerProjectId = listeners[key]
          if (listenerProjectId == null || projectId != listenerProjectId) continue
          Logger.log(Log.VERBOSE, TAG, "projectId: $projectId. updateIndicator: $progress")
          key.updateIndicator(progress)
        }
      }
      notification.progress = progress
      // the progress notification is refreshed at most once per interval
      if (notification.state == UploadNotification.STATE_UPLOADING && SystemClock.elapsedRealtime() - UploadNotification.PROGRESS_UPDATE_INTERVAL_MILLIS > notification.lastUpdateTime) {
        notification.lastUpdateTime = SystemClock.elapsedRealtime()
        val progressNotification = notification.buildProgressNotification()
        notification.notificationManager.notify(UploadNotification.ID, progressNotification)
      }
    }

    override fun onComplete() {
      Logger.log(Log.DEBUG, TAG, "projectId: ${project.id}. onUploadComplete.")
      ProjectRepository.setUploadState(project, UploadingState.COMPLETED)
    }

    override fun onPause() {
      Logger.log(Log.DEBUG, TAG, "projectId: ${project.id}. onUploadPaused.")
      ProjectRepository.setUploadState(project, UploadingState.PAUSED)
    }

    override fun onCancel() {
      Logger.log(Log.DEBUG, TAG, "projectId: ${project.id}. onUploadCanceled.")
      // A cancel is recorded as COMPLETED, matching cancelProject's direct path.
      ProjectRepository.setUploadState(project, UploadingState.COMPLETED)
    }

    override fun onResume() {
      // does nothing
    }

    override fun onFailure(error: Throwable?, action: CloudUploader.FailureInfo, failureReason: String?) {
      Logger.log(Log.ERROR, TAG, "projectId: ${project.id}. onUploadFailed. failureType: $action, reason: $failureReason")
      ProjectRepository.setUploadState(project, UploadingState.FAILED)
      // Both error and failureReason must be non-null here, since the non-null assertions throw
      // otherwise.
      val failure = UploadFailureRecord(project, error!!, action, failureReason!!)
      // This listener only records the failure; the queue is blocked when the next attempt runs
      // and sees currentFailure.
      currentFailure = failure
      val projectId: Long = project.id
      if (listenerRegistry.enabled) {
        val listenerProjectPairs = HashMap(listenerRegistry.listeners)
        for (listener in listenerProjectPairs.keys) {
          val itemProjectId = listenerProjectPairs[listener]
          if (itemProjectId == null || projectId != itemProjectId) continue

          listener.notifyFailure(failure)
        }
      }
    }
  }

  /**
   * Keeps the state of one notification, shared by every upload under ID, and rebuilds it from the
   * fields below whenever state or counts change.
   */
  public class UploadNotification(context: Context) {
    val context = context.applicationContext
    val notificationManager = this.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    /**
     * Holds one of the STATE_ constants in the companion.
     */
    var state = STATE_DONE
    var waitingCount = 0
    var uploadName: String? = null
    /**
     * Percent from 0 to PERCENT_MAX, or NO_PROGRESS before the first progress report.
     */
    var progress = NO_PROGRESS
    var lastUpdateTime = 0L

    /**
     * Only UPLOADING and PAUSED are rebuilt; DONE and BLOCKED are left as they are. A paused state
     * with an empty queue turns into DONE, which removes the notification.
     */
    fun refreshNotification() {
      when (state) {
        STATE_UPLOADING -> {
          waitingCount = countWaitingUploads()
          val notification = buildProgressNotification()
          notificationManager.notify(ID, notification)
        }
        STATE_PAUSED -> {
          waitingCount = uploadingQueue.size
          if (waitingCount > 0) {
            val notification = buildPausedNotification()
            notificationManager.notify(ID, notification)
          } else onUploadStateChanged(STATE_DONE, null)
        }
      }
    }

    fun onUploadStateChanged(newState: Int, args: Bundle?) {
      Logger.log(Log.DEBUG, TAG, "onUploadStateChanged $newState, args: $args")
      // Every field is reset first, so a name or progress value from the previous state is not
      // shown in the new one.
      state = newState
      progress = NO_PROGRESS
      uploadName = null
      waitingCount = 0
      if (newState == STATE_DONE) notificationManager.cancel(ID)
      else if (newState == STATE_UPLOADING || newState == STATE_PAUSED) {
        // args must be non-null for UPLOADING and PAUSED; refreshNotification passes null only
        // together with STATE_DONE.
        waitingCount = args!!.getInt(waitingNumberKey)
        if (newState == STATE_UPLOADING) uploadName = args.getString(uploadNameKey)
        startNotificationService()
        val notification = (if (newState == STATE_UPLOADING) buildProgressNotification()
        else buildPausedNotification())
        notificationManager.notify(ID, notification)
      } else if (newState == STATE_BLOCKED) {
        startNotificationService()
        val failure = currentFailure
        // When offline, a receiver is registered that retries the failed project once a connection
        // appears.
        if (NetworkUtils.isConnected(context).not()) {
          Logger.log(Log.DEBUG, TAG, "handleFailure. Not connected will register listener to get notified when connectivity will appear")
          registerConnectivityReceiver(ConnectivityChangeReceiver())
        }
        try {
          // The stored error is rethrown so the catch clauses below choose the message by its
          // type; the first matching clause wins, and Throwable catches the rest.
          throw failure!!.error
        } catch (e: AmazonClientException) {
          val reason = context.getString(R.string.general_connection_lost_message_without_dot)
          val notification = buildFailureNotification(reason, failure!!.project.name, allowSkip = true)
          notificationManager.notify(ID, notification)
        } catch (e: ApiException) {
          // A locked user gets no failure notification at all; the ongoing one is removed and the
          // failure is reported.
          if (failure!!.action.failureType == CloudUploader.FailureType.ALERT_USER_IS_LOCKED) {
            notificationManager.cancel(ID)
            failure.logFailure("error")
          }
          else if (e.isCode3020) {
            CloudUploader.cleanUpUploadState(context, failure.project, null, context.getString(R.string.upload_cancel_reason_manual))
            val reason = context.getString(R.string.invalid_video_source_id)
            val notification = buildFailureNotification(reason, failure.project.name, allowSkip = false)
            notificationManager.notify(ID, notification)
            failure.logFailure("error")
          } else {
             val reason = context.getString(R.string.general_internal_error_message_without_dot)
             val notification = buildFailureNotification(reason, failure.project.name, allowSkip = true)
             notificationManager.notify(ID, notification)
             failure.logFailure("error")
          }
        } catch (e: CloudUploader.CellularNotAllowedException) {
          val notification = buildFailureNotification(failure!!.message, failure.project.name, allowSkip = true)
          notificationManager.notify(ID, notification)
          // This receiver retries once the connection is no longer cellular, and it replaces any
          // receiver registered above because registerConnectivityReceiver removes the previous
          // one first.
          val connectivityChangeListener = ConnectivityChangeReceiver(retryOnConnect = false)
          registerConnectivityReceiver(connectivityChangeListener)
          failure.logFailure("warning")
        } catch (e: IllegalStateException) {
            CloudUploader.cleanUpUploadState(context, failure!!.project, null, context.getString(R.string.upload_cancel_reason_manual))
            val reason = context.getString(R.string.general_internal_error_message_without_dot)
            val notification = buildFailureNotification(reason, failure.project.name, allowSkip = false)
            notificationManager.notify(ID, notification)
            failure.logFailure("error")
        } catch (e: CloudUploader.BucketMissingException) {
            CloudUploader.cleanUpUploadState(context, failure!!.project, null, context.getString(R.string.upload_cancel_reason_manual))
            val reason = context.getString(R.string.general_internal_error_message_without_dot)
            val notification = buildFailureNotification(reason, failure.project.name, allowSkip = false)
            notificationManager.notify(ID, notification)
            failure.logFailure("error")
        } catch (e: CloudUploader.TimeSkewException) {
          val reason = context.getString(R.string.uploading_error_time_message_without_dot)
          val notification = buildFailureNotification(reason, failure!!.project.name, allowSkip = true)
          notificationManager.notify(ID, notification)
        } catch (e: UnknownHostException) {
          val reason = context.getString(R.string.general_connection_lost_message)
          val notification = buildFailureNotification(reason, failure!!.project.name, allowSkip = true)
          notificationManager.notify(ID, notification)
        } catch (e: Throwable) {
          val reason = context.getString(R.string.general_internal_error_message_without_dot)
          val notification = buildFailureNotification(reason, failure!!.project.name, allowSkip = true)
          notificationManager.notify(ID, notification)
          failure.logFailure("error")
        }
      }
    }

    /**
     * Declared inside UploadNotification, so it can be called only from this class's members.
     */
    fun UploadFailureRecord.logFailure(severity: String) {
      ErrorReporter.report("Handle upload failure: ${action.failureType}, failureReason: $message, cause: $error", severity)
    }

    fun startNotificationService() {
      val intent = Intent()
      // The job gets an empty intent, unlike the broadcast receiver below, which forwards the
      // action intent.
      JobIntentService.enqueueWork(context, NotificationActionsService::class.java, NOTIFICATION_ACTION_SERVICE_JOB_ID, intent)
    }

    /**
     * While progress is negative, the title says preparing and the bar is indeterminate. With
     * other projects waiting, skip pauses only the current upload and pause all is added.
     */
    fun buildProgressNotification(): Notification {
      val style = NotificationCompat.BigTextStyle()
      style.bigText(uploadName)
      if (waitingCount > 0) style.setSummaryText(context.getString(R.string.waiting_for_upload) + " :")
      val notificationBuilder = NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
          .setOngoing(true)
          .setCategory(Notification.CATEGORY_PROGRESS)
          .setPriority(NotificationCompat.PRIORITY_HIGH)
          .setWhen(0)
          .setSmallIcon(android.R.drawable.stat_sys_upload)
          .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.drawable.app_icon))
          .setContentTitle(context.getString(if (progress >= 0) R.string.uploading_to_cloud else R.string.preparing_to_upload))
          .setContentText(if (waitingCount > 0) context.getString(R.string.template_awaiting, uploadName)
          else uploadName)
          .setNumber(waitingCount)
          .setStyle(style)
          .setProgress(PERCENT_MAX, progress, progress<0)
      if (waitingCount > 0) {
        notificationBuilder.addAction(
          R.drawable.ic_action_skip,
          context.getString(R.string.skip_button_label),
          buildActionIntent(NotificationActionsService.NotificationAction.PAUSE)
        )
            .addAction(
              R.drawable.ic_action_pause_all,
              context.getString(R.string.pause_all),
              buildActionIntent(NotificationActionsService.NotificationAction.PAUSE_ALL)
            )
      } else notificationBuilder.addAction(
        R.drawable.ic_action_pause_all,
        context.getString(R.string.pause),
        buildActionIntent(NotificationActionsService.NotificationAction.PAUSE)
      )
      return notificationBuilder.build()
    }

    /**
     * Text and action labels use plurals chosen by waitingCount, so refresh it before building.
     */
    fun buildPausedNotification(): Notification {
      return NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
          .setOngoing(true)
          .setCategory(Notification.CATEGORY_PROGRESS)
          .setPriority(NotificationCompat.PRIORITY_HIGH)
          .setColor(0xFFFC9008.toInt())
          .setSmallIcon(android.R.drawable.ic_media_pause)
          .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.drawable.app_icon))
          .setContentTitle(context.getString(R.string.uploading_paused))
          .setContentText(context.resources.getQuantityString(R.plurals.pending_uploads, waitingCount, waitingCount))
          .addAction(
            R.drawable.ic_action_resume_all,
            context.resources.getQuantityString(R.plurals.resume_all, waitingCount),
            buildActionIntent(NotificationActionsService.NotificationAction.RESUME_ALL)
          )
          .addAction(
            R.drawable.ic_action_cancel_all,
            context.resources.getQuantityString(R.plurals.cancel_all, waitingCount),
            buildActionIntent(NotificationActionsService.NotificationAction.CANCEL_ALL)
          )
          .build()
    }

    fun buildFailureNotification(failureReason: String, uploadName: String, allowSkip: Boolean): Notification {
      val title = context.getString(R.string.uploading_failed)
      // trimIndent removes the shared indent, leaving the upload name and the reason on two lines.
      val reason = """
     $uploadName
     $failureReason
     """.trimIndent()
      val message = context.getString(R.string.template_uploading_failed_explanation, reason)
      val notificationBuilder = NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
          .setOngoing(true)
          .setCategory(Notification.CATEGORY_ERROR).setPriority(NotificationCompat.PRIORITY_HIGH)
          .setColor(Color.RED)
          .setSmallIcon(android.R.drawable.stat_notify_error)
          .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.drawable.app_icon))
          .setContentTitle(title)
          .setContentText(uploadName)
          .setTicker(title)
          .setStyle(NotificationCompat.BigTextStyle().bigText(message))
        // When skipping is allowed the action pauses the failed project; otherwise it cancels it.
        // Retry is always added.
        if (allowSkip) notificationBuilder.addAction(
          R.drawable.ic_action_skip,
          context.getString(R.string.skip_button_label),
          buildActionIntent(NotificationActionsService.NotificationAction.PAUSE_FAILED_UPLOAD))
        else  notificationBuilder.addAction(
          R.drawable.ic_action_cancel_all,
          context.getString(R.string.cancel),
          buildActionIntent(NotificationActionsService.NotificationAction.CANCEL_FAILED_UPLOAD))
        notificationBuilder.addAction(
          R.drawable.ic_action_retry,
          context.getString(R.string.retry),
          buildActionIntent(NotificationActionsService.NotificationAction.RETRY_FAILED_UPLOAD))
        return notificationBuilder.build()
    }

    fun buildActionIntent(action: NotificationActionsService.NotificationAction): PendingIntent {
      val intent = Intent(context, NotificationActionBroadcastReceiver::class.java)
      intent.action = action.actionName
      // Every action uses request code 0, but the intents differ by action, so each action gets
      // its own PendingIntent; FLAG_UPDATE_CURRENT updates an existing one with the same action.
      return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * Passes the action intent unchanged to NotificationActionsService under the shared job id.
     */
    class NotificationActionBroadcastReceiver : BroadcastReceiver() {
      override fun onReceive(context: Context, intent: Intent) =
      JobIntentService.enqueueWork(context, NotificationActionsService::class.java, NOTIFICATION_ACTION_SERVICE_JOB_ID, intent)
    }

    /**
     * Runs on construction so the channel exists before the first notify; creating a channel again
     * with the same id does not make a duplicate.
     */
    init {
      notificationManager.createNotificationChannel(
        NotificationChannel(NOTIFICATION_CHANNEL_ID,
        NOTIFICATION_CHANNEL_NAME,
        NotificationManager.IMPORTANCE_LOW)
      )
    }

    companion object {
      /**
       * Prefixed with the class name so the bundle keys do not clash with other keys.
       */
      val uploadNameKey = UploadNotification::class.java.name + "upload_name"
      val waitingNumberKey = UploadNotification::class.java.name + "waiting_number"
      const val STATE_DONE = 0
      const val STATE_UPLOADING = 1
      const val STATE_PAUSED = 2
      const val STATE_BLOCKED = 3
      /**
       * Gives the indeterminate progress bar and the preparing title in buildProgressNotification.
       */
      const val NO_PROGRESS = -1
      const val ID = 1
      const val PROGRESS_UPDATE_INTERVAL_MILLIS = 1000L
      const val NOTIFICATION_CHANNEL_ID = "upload_channel_01"
      const val NOTIFICATION_CHANNEL_NAME = "upload_channel"
      const val NOTIFICATION_ACTION_SERVICE_JOB_ID = 1000
      private const val PERCENT_MAX = 100

    }
  }

  /**
   * With retryOnConnect true it retries once any connection appears; with false it retries once
   * the connection is not cellular.
   */
  public class ConnectivityChangeReceiver(private val retryOnConnect: Boolean = true) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
      // Logs every extra of the broadcast with its value and class.
      val extras = intent.extras!!
      val sb = StringBuilder()
      for (key in extras.keySet()) {
        val value = extras.get(key)
        sb.append(String.format("%s: %s (%s), ", key, value?.toString(), value?.javaClass?.name))
      }
      Logger.log(Log.DEBUG, TAG, "ConnectivityChangeListener:onReceive: $sb")
      if (retryOnConnect) {
        if (NetworkUtils.isConnected(context)) {
          Logger.log(Log.DEBUG, TAG, "ConnectivityChangeListener:onReceive: Connected, will unregister and retry failed upload.")
          // Unregisters itself without clearing connectivityReceiver, so the next unregister call
          // there finds it already gone.
          context.unregisterReceiver(this)
          // Does nothing if the failure was already cleared by the user in the meantime.
          retryFailedProject()
        }
      } else {
        if (NetworkUtils.isCellular(context).not()) {
          Logger.log(Log.DEBUG, TAG, "ConnectivityChangeListener:onReceive: Connected, will unregister and retry failed upload.")
          context.unregisterReceiver(this)
          retryFailedProject()
        }
      }
    }
  }

  public class ListenerRegistry {
    /**
     * When false, progress and failure notifications to listeners are skipped.
     */
    @Volatile
    public var enabled: Boolean = false

    /**
     * Maps each listener to the project id it follows; weak keys let entries drop once a listener
     * is collected, without an explicit removal.
     */
    public val listeners: MutableMap<UploadListener, Long> = WeakHashMap()
  }

  /**
   * Implemented by UI parts that want failures and percent progress for one project.
   */
  public interface UploadListener {
    fun notifyFailure(record: UploadFailureRecord)
    fun updateIndicator(progress: Int)
  }

  private const val TAG = "UploadManager"
  private const val CLOUD_UPLOADER_TAG = "CloudUploader"
}

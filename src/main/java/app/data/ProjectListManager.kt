package app.data

import android.database.DataSetObservable
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.MutableLiveData
import app.login.AccountHelper
import app.login.UserProfile
import com.melvofen.android.MelvofenCapture
import com.melvofen.android.db.greendao.ProjectDbEntity
import com.melvofen.android.upload.UploadManager
import com.melvofen.android.utils.Logger
import com.melvofen.android.utils.ProjectUtils
import com.melvofen.android.utils.ThreadUtils
import java.io.File
import java.io.IOException
import java.util.Collections
import java.util.Date
import java.util.LinkedList

/**
 * Keeps all projects plus the filtered readyProjects list. publish() pushes readyProjects to
 * observers.
 */
class ProjectListManager {
	val mainHandler: Handler = MelvofenCapture.mainHandler

	val projects = mutableListOf<ProjectDbEntity>()
	val readyProjects = mutableListOf<ProjectDbEntity>()
	val observable = DataSetObservable()
	val notifier = NotifyRunnable(observable)
	@JvmField
	val liveProjects = MutableLiveData<List<ProjectDbEntity>>()

	var state: QueueState = QueueState.NEVER_STARTED

	fun addProject(project: ProjectDbEntity?) {
		if (project == null) return

		projects.add(0, project)
		rebuildReadyList()
		publish()
	}

	/**
	 * The list is filtered by the session user that AccountHelper holds, so a change of user
	 * rebuilds it from the projects already loaded and publishes it.
	 */
	fun setCurrentUser(user: UserProfile?) {
		rebuildReadyList()
		publish()
	}

	fun findById(id: Long): ProjectDbEntity? = projects.firstOrNull { it.id != null && it.id == id}

	fun publish() {
		val runnable = notifier
		if (ThreadUtils.isMainThread()) {
			runnable.run()
		} else {
			mainHandler.post(runnable)
		}
		// Observers are notified on the main thread, but liveProjects receives readyProjects on
		// the calling thread.
		liveProjects.value = readyProjects
	}

	fun removeProject(project: ProjectDbEntity) {
		val iterator = projects.iterator()
		while (iterator.hasNext()) {
			if (iterator.next().id == project.id) iterator.remove()
		}
		rebuildReadyList()

		publish()
	}

	private fun rebuildReadyList() {
		val readyProjects = readyProjects
		val projects = projects
		readyProjects.clear()
		// Sorts projects in place, newest creationDate first, so later duplicates in the loop are
		// older.
		Collections.sort(projects, DateComparator())

		val loggedIn = AccountHelper.INSTANCE.isLoggedIn()
		val userId = AccountHelper.INSTANCE.session.remoteId
		val projectVideos = LinkedList<ProjectKey>()
		for (project in projects) {
			// ProjectKey equality compares uuid only, so every project sharing a uuid competes for
			// one slot.
			val projectKey = ProjectKey(project)
			val index = projectVideos.indexOf(projectKey)
			if (loggedIn) {
				if (index == -1) {
					// add only if the project has no user or belongs to the user
					if (!TextUtils.isEmpty(project.remoteUserId)
							&& !(!TextUtils.isEmpty(project.remoteUserId) && project.remoteUserId == userId)) {
						continue
					}

					projectVideos.add(projectKey)
				} else {
					val storedProject = projectVideos[index].projectDbEntity
					if (ProjectUtils.isRemoteUserIdEmpty(storedProject) && ProjectUtils.belongsToUser(project, userId)) {
						// replace a project without a user with the user's own one
					} else if (ProjectUtils.belongsToUser(storedProject, userId)) {
						if (!ProjectUtils.belongsToUser(project, userId)) {
							// skip projects that belong to another user
							continue
						}
						// Between two of the user's own duplicates, the higher id wins.
						if (project.id > storedProject.id) {
							// we have a newer version of the project, so replace it
						} else {
							continue
						}
					}
					projectVideos[index].projectDbEntity = project
				}
			} else {
				if (index == -1) {
					if (TextUtils.isEmpty(project.remoteUserId)) {
						// logged out: keep only projects without a user id
						projectVideos.add(projectKey)
					}
				} else {
					val existingProject = projectVideos[index].projectDbEntity
					if (TextUtils.isEmpty(project.remoteUserId)) {
						// replace with projects that have no user id
						projectVideos[index].projectDbEntity = project
					} else if (!TextUtils.isEmpty(existingProject.remoteUserId)) {
						// both projects have user ids, keep the newer one
						val existingDate = existingProject.creationDate
						// An existing project with no date counts as the epoch. A new project with
						// no date never replaces it.
						if (project.creationDate != null && project.creationDate.compareTo(existingDate ?: Date(0)) > 0) {
							projectVideos[index].projectDbEntity = project
						}
					}
				}
			}
		}
		if (projectVideos.size > 0) {
			for (projectKey in projectVideos) {
				val project = projectKey.projectDbEntity
				val uploadStatus = ProjectUtils.getUploadStatus(project)
				// Only upload statuses 1, 3 and 4 make a project ready.
				if (uploadStatus == 1 || uploadStatus == 3 || ProjectUtils.getUploadStatus(project) == 4) {
					readyProjects.add(project)
				}
			}
		}
	}

	fun setProjects(list: List<ProjectDbEntity>?) {
		projects.clear()
		if (list != null) {
			projects.addAll(list)
			rebuildReadyList()
			val readyProjects = readyProjects

			// The queue is rebuilt from the database only when it is empty and the user is logged
			// in.
			if (UploadManager.uploadingQueue.isEmpty()) {
				if (AccountHelper.INSTANCE.isLoggedIn()) {
					/*
				 * If there are no video elements in the queue,
				 * then we attempt to create a queue with data from the database. The queue is filled in when
				 * the video file exists and is not empty, and the status is not completed.
				 */
					for (project in readyProjects) {
						try {
							val projectStatus = project.uploadingState
							var fullFileName: String? = null
							val videoDbEntity = project.videoDbEntity
							if (videoDbEntity != null) {
								fullFileName = videoDbEntity.fullFileName
								val videoFIle: File? = fullFileName?.let { File(it) }
								val exists = videoFIle != null && videoFIle.exists()
								// The file must exist and be longer than 0 bytes.
								val fileReady = exists && videoFIle?.length()?.compareTo(0)!! > 0
								if (projectStatus != null
										&& "COMPLETED" != projectStatus
										&& fileReady) {
									UploadManager.uploadingQueue.add(project)
									if ("FAILED" == projectStatus || "UPLOADING" == projectStatus) {
										// projects left failed or uploading go back to waiting
										ProjectRepository.setUploadState(project, UploadManager.UploadingState.WAITING)
									}
								}
							}
						} catch (e: SecurityException) {
							e.printStackTrace()
						} catch (e: IOException) {
							e.printStackTrace()
						}
					}
					UploadManager.scheduleUploadAttempt()
				}
			}

			Logger.log(Log.DEBUG, "UploadManager", "createQueueIfEmpty uploadingQueue: " + UploadManager.uploadingQueue)

			// Queue entries replace projects with the same id, so the list holds the queue's
			// instances.
			mergeProjects(UploadManager.uploadingQueue)
		}

		// READY is set even when list is null, which leaves projects empty.
		state = QueueState.READY

		publish()
	}

	fun replaceProject(project: ProjectDbEntity?) {
		if (project == null) return
		if (project.id == null) return

		val size = projects.size
		var id: Int? = null
		for (i in 0 until size) {
			if (projects[i].id == project.id) {
				id = i
				break
			}
		}
		// An unknown id is ignored. This method does not publish, so observers see the change only
		// on the next publish().
		id?.let {
			projects.removeAt(it)
			projects.add(it, project)
			rebuildReadyList()
		}
	}

	fun mergeProjects(projects: Collection<ProjectDbEntity>?) {
		if (projects == null) return

		val allProjects = this.projects.toTypedArray()
		for (i in allProjects.indices) {
			val currentProject = allProjects[i]
			for (newProject in projects) {
				// The inner loop does not break, so the last queued project with a matching id
				// wins.
				if (currentProject.id == newProject.id) {
					allProjects[i] = newProject
				}
			}
		}
		this.projects.clear()
		this.projects.addAll(allProjects.copyOf().toList())
		rebuildReadyList()
	}

	internal class ProjectKey(var projectDbEntity: ProjectDbEntity) {
		override fun equals(other: Any?): Boolean {
			return other is ProjectKey && projectDbEntity.uuid == other.projectDbEntity.uuid
		}
	}

	class NotifyRunnable(private val observable: DataSetObservable) : Runnable {
		override fun run() {
			observable.notifyChanged()

			// Drops any further queued copies of this runnable, so several posts collapse into one
			// notification.
			MelvofenCapture.mainHandler.removeCallbacks(this)
		}

	}
	enum class QueueState {
		NEVER_STARTED,
		READY,
		LOADING,
		FAILED
	}

	internal class DateComparator : Comparator<ProjectDbEntity> {
		override fun compare(lhs: ProjectDbEntity, rhs: ProjectDbEntity): Int {
			return (rhs.creationDate ?: Date(0)).compareTo(lhs.creationDate ?: Date(0))
		}
	}


}

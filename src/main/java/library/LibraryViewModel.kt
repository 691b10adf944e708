/*
 * Holds the library screen's project list and the processing and shake state shown over it. The
 * list is the shared ProjectListManager's live data, and the model also listens to that manager's
 * observable to flip `changes`. Cloud project info is fetched once at construction into
 * `sharedProjects`, which `shakeFirstProject` later reads. `startProcessing` marks a project busy
 * and re-queries its status a minute later, while `finishProcessing` clears the flag, may
 * auto-delete the project, and asks the view to shake each project that just stopped processing.
 */
package library

import android.database.DataSetObserver
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.ProjectInfo
import app.api.callback.ResultCallback
import app.api.callback.MelvofenCloudApiHelper
import app.data.ProjectListManager
import app.data.ProjectRepository
import app.login.AccountHelper
import com.melvofen.android.MelvofenCapture
import com.melvofen.android.db.greendao.ProjectDbEntity
import com.melvofen.android.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LibraryViewModel : ViewModel() {
    private val tag = LibraryViewModel::class.java.name
    private val changed = MutableLiveData<Boolean>()
    val changes: LiveData<Boolean> = changed
    val projects: MutableLiveData<List<ProjectDbEntity>>
    val shakeProjectId = MutableLiveData<String>()
    var processing = false
    var pendingIndex = 0
    var sharedProjects: List<ProjectInfo?>? = null
    private val dataKeeper: ProjectListManager = ProjectRepository.INSTANCE.getDataKeeper()
    /**
     * Sets `changes` to true whenever the manager reports any data change.
     */
    private val dataObserver: DataSetObserver = object : DataSetObserver() {
        override fun onChanged() {
            Logger.log(3, tag, "Received onChange from DataKeeper")
            changed.value = true
        }
    }

    /**
     * `projects` must be assigned before the processing flags are reset and before
     * `loadProjectInfo`, since both read `projects.value`.
     */
    init {
        projects = dataKeeper.liveProjects
        dataKeeper.observable.registerObserver(dataObserver)

        //init processing status
        projects.getValue()?.forEach { project -> project.setIsProcessing(false) }
        loadProjectInfo()
    }

    /**
     * Unregisters so the long-lived manager stops calling into a cleared model.
     */
    override fun onCleared() {
        dataKeeper.observable.unregisterObserver(dataObserver)
        super.onCleared()
    }

    fun requestProcessingStatus(
        remoteIds: String?,
        currentOnly: Boolean = false,
        forceShake: Boolean = false
    ) {
        MelvofenCloudApiHelper.fetchCloudProjects(
            remoteIds,
            MultiTrackRecorder(this, currentOnly, forceShake)
        )
    }

    fun loadProjectInfo() {
        // Keeps projects with a video entity or with no presentation entity, then drops null
        // remote ids; ids "a" and "b" become "a,b", and a null list sends null.
        var projectIds = projects.value?.filter { project -> project.videoDbEntity != null || project.presentationDbEntity == null }?.mapNotNull { project-> project.remoteId?.let { it } }
        val remoteIds = if (projectIds != null) TextUtils.join(",", projectIds) else null
        MelvofenCloudApiHelper.fetchCloudProjects(remoteIds, object : ResultCallback<List<ProjectInfo>> {
            override fun onSuccess(result: List<ProjectInfo>?) {
                val projects = result as List<ProjectInfo?>?
                Logger.log(3, "TAG", "get project info success: $projects")
                // Stays null until this succeeds, so an early `shakeFirstProject` shakes nothing.
                sharedProjects = projects
            }

            override fun onError(error: Throwable) {
                Logger.log(3, "TAG", "get project info failure: $error")
            }
        })
    }

    fun finishProcessing(id: String, notifyCapture: Boolean) {
        // Taken before the flag is cleared, so the finished project is still in this list.
        val processingLeft = projects.value?.filter { project -> project.isProcessing }
        projects.value?.firstOrNull { p -> p.remoteId == id }?.setIsProcessing(false)
        val processingChanged = projects.value?.filter { project -> !project.isProcessing }
        projects.postValue(projects.value)
        if (notifyCapture && AccountHelper.INSTANCE.session.isAutoDeleteEnabled) {
            MelvofenCapture.mainHandler.post(object : Runnable {
                override fun run() {
                    // The project is looked up again when the runnable runs, and a null result is
                    // passed through unchanged.
                    ProjectRepository.INSTANCE.deleteProject(projects.value?.find { p -> p.remoteId == id}, null)
                }
            })
        }
        // projects that were processing before and are not anymore
        var needShake: List<ProjectDbEntity>? = null
        if (processingChanged != null) {
            // Only the project just cleared sits in both lists: busy before the update and idle
            // after it.
            needShake = processingLeft?.intersect(processingChanged)?.toList()
        }
        // Posting several ids in a row can deliver only the last one, because LiveData keeps just
        // the latest posted value.
        viewModelScope.launch(Dispatchers.Main) {
            delay(1000)
            needShake?.forEach { project ->
                shakeProjectId.postValue(project.remoteId)
            }
        }
    }

    fun startProcessing(id: String) {
        projects.value?.firstOrNull { p -> p.remoteId == id }?.setIsProcessing(true)
        projects.postValue(projects.value)
        viewModelScope.launch(Dispatchers.Default) {
            // Re-checks this one project's status after 60 seconds, with a forced shake.
            delay(60000)
            requestProcessingStatus(id, forceShake = true)
        }
    }

    fun shakeFirstProject() {
        viewModelScope.launch(Dispatchers.Main) {
            delay(1000)
            projects.value?.let {
                if (it.isEmpty()) return@launch
                val first = it[0]
                // Shakes only when the matching cloud entry has shareStatus "not_shared".
                if (sharedProjects?.firstOrNull { p -> p?.id == it[0].remoteId }?.shareStatus == "not_shared") {
                    shakeProjectId.postValue(first.remoteId ?: "")
                }
            }
        }
    }
}

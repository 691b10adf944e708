/*
 * Records a project's edited details locally and, when the device is online, sends them to the
 * cloud API along with the currently selected thumbnail time. patchProject first passes the data
 * to a ProjectDataSaveCallback through the signed-in user's editing-data lookup. It then makes the
 * network call on the IO dispatcher, so callers can invoke it from the main thread.
 */
package app.trim

import android.util.Log
import app.api.callback.MelvofenCloudApiHelper
import app.data.ProjectRepository
import app.ui.project.ProjectDataSaveCallback
import com.melvofen.android.db.greendao.ProjectEditingDataDbEntity
import app.ui.project.ProjectSync
import com.melvofen.android.MelvofenCapture
import com.melvofen.android.utils.Logger
import com.melvofen.android.video.trim.ProjectDataPost
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * Project edits of the signed-in account (its token): stored as the project's editing data and,
 * when online, posted to projects/{id}/data.json with the thumbnail time.
 */
class ClientRepository(private val token: String) {

    suspend fun patchProject(isOnline: Boolean, projectId: Int, data: ProjectData, groups: List<String>?) {
        val userId = ProjectSync.currentUserId()
        if (userId != null) {
            ProjectRepository.INSTANCE.loadEditingData(userId, projectId.toString(),
                ProjectDataSaveCallback(projectId, userId, data) as ProjectRepository.ResultCallback<ProjectEditingDataDbEntity, Void>)
        }
        // Offline, the method ends after the local step.
        if (!isOnline) return
        val post = ProjectDataPost(projectId, data.name, data.mode, data.intention, groups)
        // The thumbnail picked on the thumbnail screen (TrimViewport) goes with the data.
        val thumbTime = TrimViewport.selectedMode
        // The thumbnail time is read before switching threads. The thumbnail post follows only a
        // call that did not throw IOException, whatever the response code, and other exceptions
        // reach the caller.
        withContext(Dispatchers.IO) {
            try {
                val response = MelvofenCloudApiHelper.createApi(MelvofenCapture.getInstance(), token)
                    .uploadProjectData(projectId, post).execute()
                Logger.log(Log.DEBUG, TAG, "patch project $projectId: ${response.code()}")
                ProjectSync.postThumbnailTime(projectId, thumbTime)
            } catch (e: IOException) {
                Logger.log(Log.ERROR, TAG, "patch project $projectId failed: $e")
            }
        }
    }

    companion object {
        private const val TAG = "ClientRepository"
    }
}

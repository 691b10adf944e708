/*
 * Receives the result of loading a project's editing data. On success it builds a ProjectDataPost
 * from the entity's fields and the member ID and passes it to ProjectSync.postProjectData; on
 * failure it only logs.
 */
package app.ui.project

import android.util.Log
import app.data.ProjectRepository
import com.melvofen.android.db.greendao.ProjectEditingDataDbEntity
import com.melvofen.android.utils.Logger
import com.melvofen.android.video.trim.ProjectDataPost

class ProjectPostCallback(private val projectId: Int, private val memberId: Int) : ProjectRepository.ResultCallback<ProjectEditingDataDbEntity, Void> {

    override fun onSuccess(entity: ProjectEditingDataDbEntity?) {
        Logger.log(Log.DEBUG, "c", "load data project before post data project into remote successfully. Project ID: $projectId")

        val post = ProjectDataPost(
                memberId,
                entity?.name,
                entity?.defaultMode,
                entity?.intention,
                entity?.defaultTags?.split(",")?.map { it.trim() },
                true)
        ProjectSync.postProjectData(post, memberId)
    }

    override fun onFailure(result: Void?) {
        Logger.log(Log.DEBUG, "c", "load data project before post data project into remote failed. Project ID: $projectId")
    }
}

package library

import app.api.ProjectInfo
import app.api.callback.ResultCallback
import com.melvofen.android.utils.Logger

/**
 * Answer to the processing-status request (projects_info.json). A project the cloud reports as
 * processing is marked as such; one that was marked and no longer is gets finished, which shakes
 * it. forceShake finishes it even when it was not marked; currentOnly keeps the cached share
 * states as they are.
 */
class MultiTrackRecorder(
    private val viewModel: LibraryViewModel,
    private val currentOnly: Boolean,
    private val forceShake: Boolean
) : ResultCallback<List<ProjectInfo>> {

    override fun onSuccess(result: List<ProjectInfo>?) {
        Logger.log(3, "TAG", "get processing status success: $result")
        if (!currentOnly) viewModel.sharedProjects = result
        result?.forEach { info ->
            val id = info.id ?: return@forEach
            val project = viewModel.projects.value?.firstOrNull { it.remoteId == id }
            if (info.state == "processing") {
                if (project?.isProcessing != true) viewModel.startProcessing(id)
            } else if (project?.isProcessing == true || forceShake) {
                viewModel.finishProcessing(id, true)
            }
        }
    }

    override fun onError(e: Throwable) {
        Logger.log(3, "TAG", "get processing status failure: $e")
    }
}

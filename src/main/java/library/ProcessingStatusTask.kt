/*
 * Re-requests one project's processing status, with a forced shake, after a one-minute wait.
 */
package library

import app.api.ProjectInfo
import kotlinx.coroutines.delay

suspend fun LibraryViewModel.checkProcessingStatus(project: ProjectInfo) {
        delay(60000)
        requestProcessingStatus(project.id, forceShake = true)
}

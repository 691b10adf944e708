/*
 * Queues a lookup of the signed-in user's remote id with a RolePresetCallback that carries the
 * view model and both role strings, then a second later sets isEnabled false and isVisible true.
 */
package app.role

import app.data.FindUserTask
import app.data.ProjectRepository
import app.login.AccountHelper
import kotlinx.coroutines.delay

class PostRolesCoroutine(private val outerState: PostRolesCallback) {
    suspend fun run() {
        val viewModel = outerState.viewModel

        val rolePreset: String = outerState.rolePreset
        val roleCustom: String = outerState.roleCustom
        val userId = AccountHelper.INSTANCE.session.remoteId

        ProjectRepository.executor.execute(FindUserTask(userId, RolePresetCallback(viewModel, rolePreset, roleCustom)))

        // The pause is fixed and does not wait for the queued task.
        delay(1000)
        viewModel.isEnabled.value = false
        viewModel.isVisible.value = true
    }

}

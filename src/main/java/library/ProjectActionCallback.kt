/*
 * Each row action is compared with the ProjectAction and SharingItemKind values, and any other
 * action does nothing. The view model's processing flag guards the web link path. It is set just
 * before the request is enqueued. It is cleared on error, or when the fragment is no longer added.
 * On success it stays set, and shareIntentCoroutine is launched in the fragment's lifecycleScope.
 */
package library

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import app.api.ApiShareLink
import app.api.callback.MelvofenCloudApiHelper
import app.api.callback.PublicShareCallback
import app.api.callback.ResultCallback
import app.groups.ShareGroupFragment
import app.login.AccountHelper
import app.projectlist.ProjectAction
import app.share.DirectShareFragment
import app.sharing.SharingItemKind
import kotlinx.coroutines.launch

/**
 * The library rows' action callback (action, remote project id): START marks the project as
 * processing; the sharing kinds open the e-mail or group share dialog, or share the public link.
 */
class ProjectActionCallback(private val fragment: LibraryFragment) : (Any, String) -> Unit {

    override fun invoke(action: Any, id: String) {
        when (action) {
            ProjectAction.START -> fragment.viewModel.startProcessing(id)
            SharingItemKind.DirectShare -> {
                val dialog = DirectShareFragment()
                // The remote id must be a decimal integer string, because toInt throws
                // NumberFormatException before the dialog is created.
                dialog.arguments = Bundle().apply { putInt("DirectShareFragment:argProjectId", id.toInt()) }
                dialog.show(fragment.childFragmentManager, DirectShareFragment.TAG)
            }
            SharingItemKind.ShareToGroup -> {
                val dialog = ShareGroupFragment()
                dialog.arguments = Bundle().apply { putInt("ShareGroupFragment:argProjectId", id.toInt()) }
                dialog.show(fragment.childFragmentManager, ShareGroupFragment.TAG)
            }
            SharingItemKind.WeblinkSharing -> {
                // One link request at a time; shareIntentCoroutine clears the flag after 3 s.
                if (fragment.viewModel.processing) return
                // A project marked processing in the cached list gets the processing dialog
                // instead of a link. A project not found in the list, or no list at all, passes
                // this check.
                if (fragment.viewModel.projects.value?.firstOrNull { it.remoteId == id }?.isProcessing == true) {
                    LibraryFragment.showProcessingDialog(fragment)
                    return
                }
                // Without a session token the action ends silently and the processing flag stays
                // unset.
                val token = AccountHelper.INSTANCE.session.token ?: return
                // The flag is set before enqueueing, so a second tap while the request is in
                // flight returns at the check above.
                fragment.viewModel.processing = true
                MelvofenCloudApiHelper.createApi(fragment.requireContext(), token).createPublicShare(id)
                    .enqueue(PublicShareCallback(object : ResultCallback<ApiShareLink> {
                        override fun onSuccess(result: ApiShareLink?) {
                            // The request can finish after the fragment is detached. Then there is
                            // no chooser to start, so only the flag is released.
                            if (!fragment.isAdded) {
                                fragment.viewModel.processing = false
                                return
                            }
                            val intent = Intent(Intent.ACTION_SEND)
                            intent.type = "text/plain"
                            // A null result puts a null text extra into the share intent.
                            intent.putExtra(Intent.EXTRA_TEXT, result?.url)
                            fragment.startActivity(Intent.createChooser(intent, null))
                            // The coroutine runs in the fragment's lifecycleScope, so it is
                            // cancelled when that lifecycle is destroyed.
                            fragment.lifecycleScope.launch { shareIntentCoroutine(fragment, id) }
                        }

                        override fun onError(e: Throwable) {
                            // Clearing the flag before the dialog lets the user tap the link
                            // action again.
                            fragment.viewModel.processing = false
                            LibraryFragment.showWebLinkAccessDialog(fragment)
                        }
                    }))
            }
        }
    }
}

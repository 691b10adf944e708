/*
 * Handles the save/trim button on the project edit screen. It first checks the required tags and
 * the title, and shows a warning for each check that fails. When every check passes, it collects
 * the screen's project fields into a ProjectData and hands them to ClientRepository.patchProject
 * in a coroutine. Then it either saves the project directly or, when the trim range changed, opens
 * a trim dialog. Which dialog opens depends on offline mode.
 */
package app.trim

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import app.login.AccountHelper
import app.dialog2.ConfirmDialogFragment
import com.melvofen.android.R
import com.melvofen.android.utils.Logger
import com.melvofen.android.video.trim.EditProjectActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Reads and writes the activity's viewModel directly, so it must only be attached to views of that
 * same activity.
 */
class TrimButtonListener(private val activity: EditProjectActivity) : View.OnClickListener {
    override fun onClick(v: View) {

        // The checks do not return early, so one click can show both the tag warning and the title
        // warning.
        if (activity.viewModel.requiredTagsMissed()) {
            activity.setTagWarningVisible(true)
            activity.viewModel.tagsLoaded = true
        }
        val title: String = activity.titleEdit.text.toString()
        // A title counts only with at least two characters after trimming; for example, " a "
        // trims to "a", length 1, so hasTitle is false.
        val hasTitle = title.trim().length >= 2

        if (!hasTitle || activity.viewModel.isNameMissing()) {
            activity.setTitleWarningVisible(true)
            activity.viewModel.intentionLoaded = true
        }

        // All three conditions are checked again here, so nothing is sent or saved unless every
        // warning condition above was false.
        if (hasTitle && !activity.viewModel.requiredTagsMissed() && !activity.viewModel.isNameMissing()) {
            val isOnline = !activity.viewModel.isOfflineMode
            // A missing remoteId or one that isn't numeric, such as "abc", gives 0.
            val id: Int = activity.viewModel.project?.remoteId?.toIntOrNull() ?: 0

            // Only checked tags are kept here, while freeTags below keeps every tag title; both
            // are null when tagsData holds no value.
            val selectedTags =
                activity.viewModel.tagsData.value
                    ?.filter { it.isChecked }
                    ?.map { it.title }
            val freeTags = activity.viewModel.tagsData.value
                ?.map { it.title }
            val data = ProjectData(
                activity.viewModel.projectName,
                activity.viewModel.description,
                activity.viewModel.intention.value,
                activity.viewModel.selectedMode,
                activity.viewModel.modes.value,
                selectedTags,
                freeTags,
                activity.viewModel.tagCreationAvailable,
                activity.viewModel.isRequiredVideoTags,
                activity.viewModel.extraSettings,
            )

            // The patch only runs when a session token exists. It is launched without being
            // awaited, so the trim and save logic below runs straight away.
            val authToken = AccountHelper.INSTANCE.session.token
            if (authToken != null) {
                GlobalScope.launch(Dispatchers.Main) {
                    ClientRepository(authToken).patchProject(
                        isOnline = isOnline,
                        projectId = id,
                        data = data,
                        groups = selectedTags
                    )
                }
            }

            if (activity.isTrimChanged()) {
                Logger.log(
                    Log.DEBUG, EditProjectActivity.TAG2,
                    "openTrimDialog",
                )
                // While a pendingEvent is set, a changed trim opens no dialog and shows no toast.
                if (activity.viewModel.pendingEvent == null) {
                    // The span must reach delayMs; for example, trimStart 1000, trimEnd 1500 and
                    // delayMs 1000 give 500 < 1000, so only the toast shows.
                    if (activity.viewModel.trimEnd - activity.viewModel.trimStart < activity.delayMs) {
                        Toast.makeText(
                            activity,
                            R.string.error_result_too_short_to_trim,
                            Toast.LENGTH_LONG,
                        )
                            .show()
                    } else {
                        // In offline mode a confirm dialog runs SetTrimOriginalAction on its
                        // positive button. Otherwise TrimModeDialogFragment opens, with the
                        // project's imported flag passed as an argument.
                        if (activity.viewModel.isOfflineMode) {
                            ConfirmDialogFragment.ConfirmDialogBuilder().apply {
                                setTitle(R.string.are_you_sure)
                                setMessage(R.string.trim_new_project_warning_message)
                                setPositiveButton(R.string.trim)
                                setNegativeButton(R.string.cancel)
                                positiveCallback = SetTrimOriginalAction(activity)
                            }.build().showDialog(activity.supportFragmentManager)
                        } else {
                            val fragment = TrimModeDialogFragment()
                            // When the project is null, the flag defaults to false.
                            val isImported = activity.project?.isImported ?: false
                            val args = Bundle()
                            args.putBoolean("TrimModeDialogFragment.projectType", isImported)
                            fragment.setArguments(args)
                            activity.showDialogSafely(
                                fragment,
                                TrimModeDialogFragment.TAG,
                            )
                        }
                    }
                }
            } else {
                activity.saveProject()
            }
        }
    }
}

/*
 * Handles the import button. It checks free storage against the size of the chosen video file. If
 * space is short, it shows an error dialog and keeps the activity open; otherwise it passes the
 * video to the project repository and closes the activity.
 */
package app.video.importer

import android.os.Bundle
import android.view.View
import app.data.ProjectRepository
import app.dialog2.ConfirmDialogFragment
import app.login.AccountHelper
import app.metadata.ProjectParams
import app.storage.StorageMonitor
import com.melvofen.android.R
import com.melvofen.android.video.import_video.ImportProjectActivity
import java.io.File

class ImportButtonClickListener(private val activity: ImportProjectActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The activity finishes unless the space check fails; a null uri also ends it without
        // importing anything.
        var shouldFinish = true
        val videoPath = activity.uri
        if (videoPath != null) {
            val videoFile = File(videoPath)
            val session = AccountHelper.INSTANCE.session
            val projectParams =
                ProjectParams(videoFile, null, null, null, null, null, activity.editTitle.text.toString().trim(), true)
            if (!StorageMonitor.hasEnoughSpace(activity, videoFile.length())) {
                shouldFinish = false
                val bundle = Bundle().apply {
                    putInt(ConfirmDialogFragment.EXTRA_DIALOG_ID, 0)
                    putParcelable(ConfirmDialogFragment.EXTRA_TITLE, ConfirmDialogFragment.StringDescriptor(R.string.error, null))
                    putParcelable(ConfirmDialogFragment.EXTRA_MESSAGE, ConfirmDialogFragment.StringDescriptor(R.string.no_enough_space_import_video, null))
                    putParcelable(ConfirmDialogFragment.EXTRA_NEGATIVE_BUTTON, null)
                    putParcelable(ConfirmDialogFragment.EXTRA_POSITIVE_BUTTON, ConfirmDialogFragment.StringDescriptor(R.string.ok, null))
                    putBoolean(ConfirmDialogFragment.EXTRA_CANCELABLE, true)
                    // The positive-click action goes into the arguments bundle, so it must be
                    // serializable, and it holds a reference to the activity.
                    putSerializable(ConfirmDialogFragment.EXTRA_POSITIVE_CLICK, PositiveButtonAction(activity))
                }
                ConfirmDialogFragment().apply { arguments = bundle }
                    .showDialog(activity.supportFragmentManager)
            } else {
                // The activity finishes right after this call returns, without waiting for
                // ImportCallback.
                ProjectRepository.addNewVideoFiles(listOf(projectParams), session, ImportCallback(activity))
            }
        }
        if (shouldFinish) {
            activity.finish()
        }
    }
}

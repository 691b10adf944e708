/*
 * Tracks which firmware dialog is on screen, through a fragment manager and a context that outside
 * code assigns, so that each new dialog replaces the old one. When a fragment manager is set,
 * every show method logs, closes whatever currentDialogTag names (unless it is already the
 * requested kind), shows or reuses a fragment under a fixed tag, and records that tag. Without a
 * fragment manager, the call is wrapped in pendingAction instead. Each deferral overwrites the
 * last, so only the most recent request survives, and replaying it repeats the same call with the
 * same arguments.
 */
package app.firmware;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.melvofen.android.R;
import com.melvofen.android.utils.Logger;

import app.dialog2.ConfirmDialogFragment;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;

public final class FirmwareDialogManager {
    /**
     * Tag of the dialog this manager last showed, or null after closing. It is used both to find
     * the fragment again and to skip needless replacements.
     */
    public String currentDialogTag;
    public FragmentManager fragmentManager;
    public final String tag;
    // Call stored while no fragment manager is attached
    public Function0<Unit> pendingAction;
    /**
     * Needed only by the error dialogs, which resolve their message text from it.
     */
    public Context context;

    public FirmwareDialogManager() {
        this.tag = FirmwareDialogManager.class.getSimpleName();
    }

    public final void closeCurrentDialog() {
        Logger.log(3, this.tag, "closing current dialog");
        FragmentManager fmTmp = this.fragmentManager;
        if (fmTmp != null) {
            // The fragment is looked up by tag rather than held, so a dialog that the framework
            // recreated after a configuration change is still found.
            Fragment fragment = fmTmp.findFragmentByTag(this.currentDialogTag);
            DialogFragment dialogFragment = (fragment instanceof DialogFragment) ? (DialogFragment) fragment : null;
            if (dialogFragment != null) {
                dialogFragment.dismiss();
            }

            // Cleared even when no fragment was found under the tag.
            this.currentDialogTag = null;
        } else {
            // Deferring a close replaces any pending show request, so a show that was queued
            // earlier is dropped.
            this.pendingAction = new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    FirmwareDialogManager.this.closeCurrentDialog();
                    return Unit.INSTANCE;
                }
            };
        }
    }

    /**
     * Example: a DECT request while the base prompt is current closes the base prompt, then builds
     * a progress fragment that holds DECT's ordinal.
     */
    public final void showProgressDialog(FirmwareType fwType) {
        Intrinsics.checkNotNullParameter(fwType, "fwType");
        Logger.log(3, this.tag, "trying to show ProgressDialog");
        FragmentManager fmTmp = this.fragmentManager;
        if (fmTmp != null) {
            String tmpTag = this.currentDialogTag;
            String progressTag = ProgressUpdateDialogFragment.Companion.getTAG();
            // A progress dialog that is already current is kept rather than closed and rebuilt.
            if (!Intrinsics.areEqual(tmpTag, progressTag)) {
                this.closeCurrentDialog();
            }

            Fragment found = fmTmp.findFragmentByTag(progressTag);
            ProgressUpdateDialogFragment dialog;
            ProgressUpdateDialogFragment fragment = (found instanceof ProgressUpdateDialogFragment) ? (ProgressUpdateDialogFragment) found : null;
            // Only a newly built fragment receives the firmware type; a reused one keeps the
            // arguments it was created with.
            if (fragment == null) {
                ProgressUpdateDialogFragment fragmentTmp = new ProgressUpdateDialogFragment();
                Bundle args = new Bundle();
                args.putInt("firmwareType", fwType.ordinal());
                fragmentTmp.setArguments(args);
                // Not cancelable, so back press cannot hide the progress of a running update.
                fragmentTmp.setCancelable(false);
                dialog = fragmentTmp;
            } else {
                dialog = fragment;
            }

            // Returns early so an already added fragment is not shown a second time.
            // currentDialogTag is then left as it was.
            if (dialog.isAdded()) {
                return;
            }

            dialog.show(fmTmp, progressTag);
            this.currentDialogTag = progressTag;
        } else {
            this.pendingAction = new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    FirmwareDialogManager.this.showProgressDialog(fwType);
                    return Unit.INSTANCE;
                }
            };
        }
    }

    public final void showBaseUpdateDialog(BaseUpdateType baseUpdateType, FirmwareType fwType) {
        Intrinsics.checkNotNullParameter(baseUpdateType, "baseUpdateType");
        Intrinsics.checkNotNullParameter(fwType, "fwType");
        Logger.log(3, this.tag, "trying to show AskBaseUpdateDialog");
        FragmentManager fmTmp = this.fragmentManager;
        if (fmTmp != null) {
            // The base prompt never interrupts itself or a running update. With either dialog
            // current, the request is dropped rather than deferred.
            if (Intrinsics.areEqual(this.currentDialogTag, "BaseUpdateWarningDialog")) {
                return;
            }

            String tmpTag = this.currentDialogTag;
            if (Intrinsics.areEqual(tmpTag, ProgressUpdateDialogFragment.Companion.getTAG())) {
                return;
            }

            this.closeCurrentDialog();
            Fragment found = fmTmp.findFragmentByTag("BaseUpdateWarningDialog");
            BaseUpdateDialog baseUpdateDialog;
            BaseUpdateDialog dialogFragment;

            baseUpdateDialog = (found instanceof BaseUpdateDialog) ? (BaseUpdateDialog) found : null;
            if (baseUpdateDialog == null) {
                dialogFragment = new BaseUpdateDialog();
                // configure runs again below, so a reused fragment also receives the latest update
                // and firmware kinds.
                dialogFragment.configure(baseUpdateType, fwType);
            } else {
                dialogFragment = baseUpdateDialog;
            }

            if (dialogFragment.isAdded()) {
                return;
            }

            dialogFragment.configure(baseUpdateType, fwType);
            dialogFragment.show(fmTmp, "BaseUpdateWarningDialog");
            this.currentDialogTag = "BaseUpdateWarningDialog";
        } else {
            this.pendingAction = new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    FirmwareDialogManager.this.showBaseUpdateDialog(baseUpdateType, fwType);
                    return Unit.INSTANCE;
                }
            };
        }
    }

    public final void showErrorDialog(int msgID) {
        Logger.log(3, this.tag, "trying to show ErrorDialog");
        FragmentManager fmTmp = this.fragmentManager;
        if (fmTmp != null) {
            Context contextTmp = this.context;
            // With a fragment manager but no context, the request is dropped silently and not
            // stored in pendingAction.
            if (contextTmp != null) {
                // Unlike the progress and success paths, this closes the current dialog
                // unconditionally, so a second error replaces the first under the same tag.
                this.closeCurrentDialog();
                // Title and button use resource ids, while the message is passed as resolved text.
                // The null negative button leaves only OK.
                ConfirmDialogFragment.StringDescriptor titleSD = new ConfirmDialogFragment.StringDescriptor((Integer) R.string.melvofen_update_error_title, (String) null);
                String message = contextTmp.getResources().getString(msgID);
                Intrinsics.checkNotNullExpressionValue(message, "context.resources.getString(msgID)");
                ConfirmDialogFragment.StringDescriptor messageSD = new ConfirmDialogFragment.StringDescriptor((Integer) null, message);
                ConfirmDialogFragment.StringDescriptor positiveSD = new ConfirmDialogFragment.StringDescriptor((Integer) R.string.ok, (String) null);
                DialogFragment dialogFragment = (DialogFragment) (new ConfirmDialogFragment());
                Bundle args = new Bundle();
                args.putInt(ConfirmDialogFragment.EXTRA_DIALOG_ID, 0);
                args.putParcelable(ConfirmDialogFragment.EXTRA_TITLE, (Parcelable) titleSD);
                args.putParcelable(ConfirmDialogFragment.EXTRA_MESSAGE, (Parcelable) messageSD);
                args.putParcelable(ConfirmDialogFragment.EXTRA_NEGATIVE_BUTTON, (Parcelable) null);
                args.putParcelable(ConfirmDialogFragment.EXTRA_POSITIVE_BUTTON, (Parcelable) positiveSD);
                // This dialog may be cancelled, unlike the progress dialog.
                args.putBoolean(ConfirmDialogFragment.EXTRA_CANCELABLE, true);
                dialogFragment.setArguments(args);
                dialogFragment.show(fmTmp, "errorDialog");
                this.currentDialogTag = "errorDialog";
            }
        } else {
            this.pendingAction = new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    FirmwareDialogManager.this.showErrorDialog(msgID);
                    return Unit.INSTANCE;
                }
            };
        }
    }

    public final void showMarkerUpdateFailedDialog() {
        Logger.log(3, this.tag, "trying to show MarkerUpdateFailedDialog");
        FragmentManager fmTmp = this.fragmentManager;
        if (fmTmp != null) {
            Context contextTmp = this.context;
            if (contextTmp != null) {
                // Builds the same confirm dialog as showErrorDialog, but with a fixed message.
                // Both use the same tag, so either error dialog replaces the other.
                String message = contextTmp.getString(R.string.melvofen_marker_update_failure_message);
                Intrinsics.checkNotNullExpressionValue(message, "context.getString(R.stri…r_update_failure_message)");
                this.closeCurrentDialog();
                ConfirmDialogFragment.StringDescriptor titleSD = new ConfirmDialogFragment.StringDescriptor((Integer) R.string.melvofen_update_error_title, (String) null);
                ConfirmDialogFragment.StringDescriptor messageSD = new ConfirmDialogFragment.StringDescriptor((Integer) null, message);
                ConfirmDialogFragment.StringDescriptor positiveSD = new ConfirmDialogFragment.StringDescriptor((Integer) R.string.ok, (String) null);
                DialogFragment dialogFragment = (DialogFragment) (new ConfirmDialogFragment());
                Bundle args = new Bundle();
                args.putInt(ConfirmDialogFragment.EXTRA_DIALOG_ID, 0);
                args.putParcelable(ConfirmDialogFragment.EXTRA_TITLE, (Parcelable) titleSD);
                args.putParcelable(ConfirmDialogFragment.EXTRA_MESSAGE, (Parcelable) messageSD);
                args.putParcelable(ConfirmDialogFragment.EXTRA_NEGATIVE_BUTTON, (Parcelable) null);
                args.putParcelable(ConfirmDialogFragment.EXTRA_POSITIVE_BUTTON, (Parcelable) positiveSD);
                args.putBoolean(ConfirmDialogFragment.EXTRA_CANCELABLE, true);
                dialogFragment.setArguments(args);
                dialogFragment.show(fmTmp, "errorDialog");
                this.currentDialogTag = "errorDialog";
            }
        } else {
            this.pendingAction = new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    FirmwareDialogManager.this.showMarkerUpdateFailedDialog();
                    return Unit.INSTANCE;
                }
            };
        }
    }

    public final void showSuccessDialog(FirmwareType fwType) {
        Intrinsics.checkNotNullParameter(fwType, "fwType");
        Logger.log(3, this.tag, "trying to show SuccessDialog");
        FragmentManager fmTmp = this.fragmentManager;
        if (fmTmp != null) {
            String tmpTag = this.currentDialogTag;
            String successTag = FwUpdateSuccessfulDialogFragment.Companion.getTAG();
            if (!Intrinsics.areEqual(tmpTag, successTag)) {
                this.closeCurrentDialog();
            }

            // Lookup and display both go through the fragment's companion, and the firmware type
            // is set on the fragment just before it is shown.
            FwUpdateSuccessfulDialogFragment fragment = FwUpdateSuccessfulDialogFragment.Companion.find(fmTmp);
            if (fragment == null) {
                fragment = new FwUpdateSuccessfulDialogFragment();
            }

            if (fragment.isAdded()) {
                return;
            }

            fragment.setFirmwareType(fwType);
            fragment.showSuccess(fmTmp);
            this.currentDialogTag = successTag;
        } else {
            this.pendingAction = new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    FirmwareDialogManager.this.showSuccessDialog(fwType);
                    return Unit.INSTANCE;
                }
            };
        }
    }
}

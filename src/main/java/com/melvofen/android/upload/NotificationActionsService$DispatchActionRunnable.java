/*
 * Runs on the main thread and turns a notification intent's action string into a call on
 * UploadManager. The string is matched, ignoring case, against each NotificationAction's action
 * name, and the ordinal of the matched constant selects the upload operation.
 */
package com.melvofen.android.upload;

import android.content.Intent;

import kotlin.text.StringsKt;

public final class NotificationActionsService$DispatchActionRunnable implements Runnable {
    public final Intent intent;

    @Override
    public final void run() {
        String actionString = this.intent.getAction();
        NotificationActionsService.NotificationAction action = null;
        // Find the action whose name matches the intent action, ignoring case
        if (actionString != null) {
            for (NotificationActionsService.NotificationAction candidate : NotificationActionsService.NotificationAction.values()) {
                // Kotlin's equals with ignoreCase set to true; the first matching constant is
                // used.
                if (StringsKt.equals(actionString, candidate.actionName, true)) {
                    action = candidate;
                    break;
                }
            }
        }

        // A missing or unknown action does nothing.
        if (action != null) {
            // Cases follow the declaration order of the enum, so reordering NotificationAction
            // changes which operation runs. Example: ordinal 0 is RESUME_ALL and calls enqueueAll.
            switch (action.ordinal()) {
                case 0:
                    UploadManager.INSTANCE.enqueueAll();
                    break;
                case 1:
                    UploadManager.INSTANCE.cancelAll();
                    break;
                case 2:
                    UploadManager.INSTANCE.pauseCurrentUpload();
                    break;
                case 3:
                    UploadManager.INSTANCE.pauseAll();
                    break;
                case 4:
                    UploadManager.INSTANCE.cancelFailedUpload();
                    break;
                case 5:
                    // Ordinal 5 is RETRY_FAILED_UPLOAD.
                    UploadManager.INSTANCE.retryFailedProject();
                    break;
                case 6:
                    UploadManager.INSTANCE.pauseFailedProject();
                    break;
                default:
                    break;
            }
        }

    }

    public NotificationActionsService$DispatchActionRunnable(Intent intent) {
        this.intent = intent;
    }
}

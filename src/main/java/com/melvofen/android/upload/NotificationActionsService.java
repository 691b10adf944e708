/*
 * A job service that receives intents from notification buttons and hands each one to the main
 * thread, where DispatchActionRunnable maps its action to an upload operation. NotificationAction
 * lists the supported actions; each one's name is the service's class name plus a suffix.
 */
package com.melvofen.android.upload;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import kotlin.jvm.internal.DefaultConstructorMarker;


public final class NotificationActionsService extends JobIntentService {

    @Override
    public void onHandleWork(Intent intent) {
        // onHandleWork runs on a worker thread, so the UploadManager calls are posted to the main
        // looper rather than made here; the job ends as soon as the post is made.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new NotificationActionsService$DispatchActionRunnable(intent));
    }

    public enum NotificationAction {
        /**
         * Each action name is the fully qualified class name followed by a suffix such as
         * ".action_resume_all". The dispatcher's ordinal switch depends on the order in which
         * these constants are declared.
         */
        RESUME_ALL(NotificationActionsService.class.getName() + ".action_resume_all"),
        CANCEL_ALL(NotificationActionsService.class.getName() + ".action_cancel_all"),
        PAUSE(NotificationActionsService.class.getName() + ".action_pause"),
        PAUSE_ALL(NotificationActionsService.class.getName() + ".action_pause_all"),
        CANCEL_FAILED_UPLOAD(NotificationActionsService.class.getName() + ".action_cancel_failed_upload"),
        RETRY_FAILED_UPLOAD(NotificationActionsService.class.getName() + ".action_retry_failed_upload"),
        PAUSE_FAILED_UPLOAD(NotificationActionsService.class.getName() + ".action_pause_failed_upload");

        public static final Companion Companion = new Companion(null);

        public final String actionName;

        private NotificationAction(String actionName) {
            this.actionName = actionName;
        }


        public static final class Companion {
            public Companion(DefaultConstructorMarker marker) {
            }
        }
    }
}

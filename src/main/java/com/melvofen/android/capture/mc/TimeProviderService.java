/*
 * A background job service that, for each work item, calls initialize on the time source it
 * fetched from the application singleton in onCreate. The intent's content is not read.
 */
package com.melvofen.android.capture.mc;

import android.content.Intent;

import com.melvofen.android.MelvofenCapture;

import androidx.core.app.JobIntentService;

import app.capture3.TimeSource;

import kotlin.jvm.internal.Intrinsics;

public final class TimeProviderService extends JobIntentService {

    public TimeSource timeProvider;

    @Override
    public void onHandleWork(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        if (timeProvider == null) {
            // Throws if work arrives before onCreate has set the field.
            Intrinsics.throwUninitializedPropertyAccessException("timeProvider");
        } else {
            timeProvider.initialize();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MelvofenCapture melvofenCapture = MelvofenCapture.placeholder;
        timeProvider = MelvofenCapture.getInstance().getTimeProvider();
    }
}

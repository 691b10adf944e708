/*
 * Reports the cloud result to a delegate. Then, if an id string was given, it queues a background
 * lookup of the local project with that remote id. The lookup is handed a ThumbnailTimeCallback
 * built from the same number.
 */
package app.api.callback;

import app.data.FindProjectByRemoteIdTask;
import app.data.ProjectRepository;
import app.api.ApiStatus;
import app.ui.project.ThumbnailTimeCallback;

public final class IdParsingCloudCallback extends CloudApiCallback {
    public final ResultCallback delegate;
    public final String idText;

    public IdParsingCloudCallback(ResultCallback resultCallback, String str) {

        this.delegate = resultCallback;
        this.idText = str;
    }

    @Override
    public void onError(Throwable error) {

        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(error, "error");

        this.delegate.onError(error);
    }

    @Override
    public void onSuccess(Object result) {

        ApiStatus status = (ApiStatus) result;

        // The delegate is told of success before the lookup is queued, so it never waits on the
        // lookup.
        this.delegate.onSuccess(status);

        String idText = this.idText;

        if (idText != null) {

            // Converting through int normalizes the id, so "042" is looked up as "42". A
            // non-numeric id throws NumberFormatException after the delegate has already been
            // notified.
            int parseInt = Integer.parseInt(idText);

            ProjectRepository repository = ProjectRepository.INSTANCE;

            String remoteId = String.valueOf(parseInt);
            ThumbnailTimeCallback callback = new ThumbnailTimeCallback(parseInt);

            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(callback, "callback");
            ProjectRepository.executor.execute(new FindProjectByRemoteIdTask(remoteId, callback));
        }
    }
}

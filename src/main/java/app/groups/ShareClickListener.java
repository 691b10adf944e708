/*
 * Sends a request to share the view model's project with its selected group and reports the
 * outcome through ShareGroupCallback, wrapped in ErrorArrayFallbackCallback.
 */
package app.groups;

import android.view.View;

import com.melvofen.android.MelvofenCapture;

import app.api.callback.ErrorArrayFallbackCallback;
import app.api.callback.MelvofenCloudApiHelper;
import app.login.AccountHelper;
import kotlin.jvm.internal.Intrinsics;

public final class ShareClickListener implements View.OnClickListener {

    public final ShareGroupFragment fragment;

    public ShareClickListener(ShareGroupFragment shareGroupFragment) {
        this.fragment = shareGroupFragment;
    }

    @Override
    public final void onClick(View view) {
        GroupsViewModel viewModel = this.fragment.getViewModel();
        // A zero project id or group id makes the click do nothing.
        if (!(viewModel.projectId == 0 || viewModel.selectedGroupId == 0)) {
            // Share is disabled and loading is shown before the request starts. With a null access
            // token no request is made, and loading is cleared again.
            viewModel.groupsUpdated.setValue(Boolean.FALSE);
            viewModel.isLoading.setValue(Boolean.TRUE);
            MelvofenCloudApiHelper helper = MelvofenCloudApiHelper.INSTANCE;
            // Both ids go to the API as decimal strings, for example project 42 as "42".
            String valueOf = String.valueOf(viewModel.projectId);
            String valueOf2 = String.valueOf(viewModel.selectedGroupId);
            ShareGroupCallback callback = new ShareGroupCallback(viewModel);
            Intrinsics.checkNotNullParameter(callback, "callback");
            // The token comes from the current session and is read again on each click.
            String token = AccountHelper.INSTANCE.getSession().getToken();
            if (token != null) {
                // The API client is created for each request from the app context and this token.
                helper.createApi(MelvofenCapture.getAppContext(), token).shareWithGroups(valueOf, valueOf2).enqueue(new ErrorArrayFallbackCallback(callback));
            } else {
                viewModel.isLoading.setValue(Boolean.FALSE);
            }
        }
    }
}

/*
 * Click handler that sends the project to all selected users' email addresses in one server call.
 * It checks connectivity, then collects one email per selected user from the view model. It
 * continues only when the project id is non-zero and at least one email was collected. It then
 * sets isUpdate to false and loading to true and enqueues the share request with the session
 * token. The result goes to a ShareWithEmailsCallback, wrapped in ErrorArrayCallback, that holds
 * the view model.
 */
package app.share;

import android.content.Context;
import android.view.View;

import app.api.callback.ErrorArrayCallback;
import app.api.callback.MelvofenCloudApiHelper;
import app.login.AccountHelper;

import com.melvofen.android.MelvofenCapture;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class ShareClickListener implements View.OnClickListener {
    public final DirectShareFragment fragment;

    @Override
    public final void onClick(View view) {
        DirectShareFragment fragment = this.fragment;
        String TAG = DirectShareFragment.TAG;
        ShareViewModel viewModel = fragment.getViewModel();
        Context context = this.fragment.requireContext();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
        Objects.requireNonNull(viewModel);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        // Without a connection the click has no further effect here.
        if (viewModel.checkConnection(context)) {
            List<RadioButtonViewHolder> value = viewModel.selectedUsers.getValue();
            List emptyList = kotlin.collections.CollectionsKt.emptyList();
            // With no selected-users value, an empty list is used as the email list instead.
            if (value != null) {
                // The initial capacity is the selected list's size, since it is a collection.
                ArrayList arrayList = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(value, 10));
                for (RadioButtonViewHolder radioButtonViewHolder : value) {
                    arrayList.add(radioButtonViewHolder.email);
                }
                emptyList = arrayList;
            }
            // A zero project id or an empty email list makes the click do nothing: no request, no
            // loading change.
            if (viewModel.projectId != 0 && (!emptyList.isEmpty())) {
                // Selected emails are sent as one comma-separated value
                String joinToString = kotlin.collections.CollectionsKt.joinToString(emptyList, ",", "", "", -1, "...", null);
                viewModel.isUpdate.setValue(Boolean.FALSE);
                viewModel.loading.setValue(Boolean.TRUE);
                MelvofenCloudApiHelper melvofenCloudApiHelper = MelvofenCloudApiHelper.INSTANCE;
                // The project is identified to the server by its id as a decimal string.
                String valueOf = String.valueOf(viewModel.projectId);
                ShareWithEmailsCallback shareWithEmailsCallback = new ShareWithEmailsCallback(viewModel);
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(shareWithEmailsCallback, "callback");
                AccountHelper accountHelper = AccountHelper.INSTANCE;
                String token = AccountHelper.INSTANCE.getSession().getToken();
                if (token != null) {
                    // The request is queued with the share callback wrapped in ErrorArrayCallback,
                    // and this method returns without waiting for it.
                    melvofenCloudApiHelper.createApi(MelvofenCapture.getInstance(), token).shareByEmail(valueOf, joinToString).enqueue(new ErrorArrayCallback(shareWithEmailsCallback));
                } else {
                    // Without a token no request is made, so the loader is switched off again.
                    viewModel.loading.setValue(Boolean.FALSE);
                }
            }
        }
    }

    public ShareClickListener(DirectShareFragment directShareFragment) {
        this.fragment = directShareFragment;
    }
}

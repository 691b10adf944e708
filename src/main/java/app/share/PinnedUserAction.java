/*
 * Two-argument callback that receives a user row and a flag. It marks the user as a favorite on
 * the server when the flag is true and unmarks it when false. Both paths first check connectivity
 * through the view model, then set isUpdate to false and loading to true. Next they read the
 * session token and enqueue the API call, wrapping a result callback that holds the view model and
 * the user. If the session has no token, loading goes back to false and no request is made.
 */
package app.share;

import android.content.Context;

import app.api.callback.JsonErrorCallback;
import app.api.callback.MelvofenCloudApiHelper;
import app.login.AccountHelper;

import com.melvofen.android.MelvofenCapture;

import java.util.Objects;

public final class PinnedUserAction extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function2<Object, Object, kotlin.Unit> {
    public final DirectShareFragment owner;

    @Override
    public kotlin.Unit invoke(Object obj, Object obj2) {
        RadioButtonViewHolder radioButtonViewHolder = (RadioButtonViewHolder) obj;
        boolean booleanValue = ((Boolean) obj2).booleanValue();
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(radioButtonViewHolder, "pinnedUser");
        if (booleanValue) {
            ShareViewModel viewModel = this.owner.getViewModel();
            Context requireContext = this.owner.requireContext();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
            Objects.requireNonNull(viewModel);
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(requireContext, "context");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(radioButtonViewHolder, "checkedUser");
            // When checkConnection returns false nothing else happens here: isUpdate and loading
            // keep their previous values and no request is made.
            if (viewModel.checkConnection(requireContext)) {
                // From here on loading stays true unless the token is missing below; this method
                // does not reset it after queuing the request.
                viewModel.isUpdate.setValue(Boolean.FALSE);
                viewModel.loading.setValue(Boolean.TRUE);
                MelvofenCloudApiHelper melvofenCloudApiHelper = MelvofenCloudApiHelper.INSTANCE;
                // The user is identified to the server by its id as a decimal string.
                String valueOf = String.valueOf(radioButtonViewHolder.id);
                MarkFavoriteCallback markFavoriteCallback = new MarkFavoriteCallback(viewModel, radioButtonViewHolder);
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(markFavoriteCallback, "callback");
                AccountHelper accountHelper = AccountHelper.INSTANCE;
                String token = AccountHelper.INSTANCE.getSession().getToken();
                if (token != null) {
                    // The request is queued with MarkFavoriteCallback wrapped in
                    // JsonErrorCallback, and this method returns without waiting for it.
                    melvofenCloudApiHelper.createApi(MelvofenCapture.getInstance(), token).markCustomerFavorite(valueOf).enqueue(new JsonErrorCallback(markFavoriteCallback));
                } else {
                    // Without a token no request is sent, so the loader is switched off again
                    // here.
                    viewModel.loading.setValue(Boolean.FALSE);
                }
            }
        } else {
            ShareViewModel viewModel2 = this.owner.getViewModel();
            Context requireContext2 = this.owner.requireContext();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(requireContext2, "requireContext()");
            Objects.requireNonNull(viewModel2);
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(requireContext2, "context");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(radioButtonViewHolder, "uncheckedUser");
            if (viewModel2.checkConnection(requireContext2)) {
                // Same steps as marking, but the result goes through UnmarkFavoriteCallback
                // wrapped in JsonErrorCallback.
                viewModel2.isUpdate.setValue(Boolean.FALSE);
                viewModel2.loading.setValue(Boolean.TRUE);
                MelvofenCloudApiHelper melvofenCloudApiHelper2 = MelvofenCloudApiHelper.INSTANCE;
                // The same decimal-string id is used for unmarking.
                String valueOf2 = String.valueOf(radioButtonViewHolder.id);
                UnmarkFavoriteCallback unmarkFavoriteCallback = new UnmarkFavoriteCallback(viewModel2, radioButtonViewHolder);
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(unmarkFavoriteCallback, "callback");
                AccountHelper accountHelper2 = AccountHelper.INSTANCE;
                String token2 = AccountHelper.INSTANCE.getSession().getToken();
                if (token2 != null) {
                    melvofenCloudApiHelper2.createApi(MelvofenCapture.getInstance(), token2).unmarkCustomerFavorite(valueOf2).enqueue(new JsonErrorCallback(unmarkFavoriteCallback));
                } else {
                    // As on the mark path, a missing token only turns the loader back off.
                    viewModel2.loading.setValue(Boolean.FALSE);
                }
            }
        }
        // Unit is returned on every path, including when the connectivity check fails.
        return kotlin.Unit.INSTANCE;
    }

    public PinnedUserAction(DirectShareFragment owner) {
        super(2);
        this.owner = owner;
    }
}

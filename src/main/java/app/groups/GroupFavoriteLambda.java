/*
 * Handles the favorite toggle for a group: called with a GroupItem and a Boolean, it sends a
 * mark-favorite request when the Boolean is true and an unmark request when it is false. Both
 * paths share one order: check the network, clear projectProcessing, set isLoading, then enqueue
 * an asynchronous request whose result goes to MarkFavoriteCallback or UnmarkFavoriteCallback.
 * Those callbacks clear isLoading and update the stored group list, so the list changes only after
 * the server answers.
 */
package app.groups;

import android.content.Context;

import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.utils.NetworkUtils;

import app.api.callback.JsonErrorAltCallback;
import app.api.callback.MelvofenCloudApiHelper;

import app.login.AccountHelper;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.Objects;

public final class GroupFavoriteLambda extends Lambda<Unit> implements Function2<Object, Object, Unit> {
    /**
     * Fragment whose view model and context are used for each call.
     */
    public final ShareGroupFragment owner;

    public GroupFavoriteLambda(ShareGroupFragment fragmentScope) {
        // Arity 2 matches the two arguments of Function2.
        super(2);
        this.owner = fragmentScope;
    }

    @Override
    public Unit invoke(Object obj, Object obj2) {
        GroupItem groupItem = (GroupItem) obj;
        // The second argument must be a non-null Boolean; null throws NullPointerException on
        // unboxing.
        boolean booleanValue = ((Boolean) obj2).booleanValue();
        Intrinsics.checkNotNullParameter(groupItem, "pinnedGroup");
        // true means the group was checked as a favorite, false that it was unchecked.
        if (booleanValue) {
            ShareGroupFragment fragmentScope = this.owner;
            ShareGroupFragment shareGroupFragment = fragmentScope;
            GroupsViewModel viewModel = shareGroupFragment.getViewModel();
            Context requireContext = fragmentScope.requireContext();
            Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
            Objects.requireNonNull(viewModel);
            Intrinsics.checkNotNullParameter(requireContext, "context");
            Intrinsics.checkNotNullParameter(groupItem, "checkedGroup");
            // With no connection the connectionError flag is raised and no request is made;
            // isLoading is left as it was.
            if (!NetworkUtils.isConnected(requireContext)) {
                viewModel.connectionError.setValue(Boolean.TRUE);
            } else {
                // projectProcessing is cleared first so a stale processing state from an earlier
                // call is not kept.
                viewModel.projectProcessing.setValue(Boolean.FALSE);
                viewModel.isLoading.setValue(Boolean.TRUE);
                // The group id is sent as text, e.g. id 42 becomes the path value "42".
                String valueOf = String.valueOf(groupItem.id);
                MarkFavoriteCallback markFavoriteCallback = new MarkFavoriteCallback(viewModel, groupItem);
                Intrinsics.checkNotNullParameter(markFavoriteCallback, "callback");
                // The token is read at call time from the current session.
                String token = AccountHelper.INSTANCE.getSession().getToken();
                if (token != null) {
                    // enqueue is asynchronous; this method returns before the callback runs, with
                    // isLoading still true.
                    MelvofenCloudApiHelper.INSTANCE.createApi(MelvofenCapture.getInstance(), token).markGroupFavorite(valueOf).enqueue(new JsonErrorAltCallback(markFavoriteCallback));
                } else {
                    // Without a token nothing is sent, so loading is cleared here or the loader
                    // would stay visible.
                    viewModel.isLoading.setValue(Boolean.FALSE);
                }
            }
        } else {
            ShareGroupFragment fragmentScope2 = this.owner;
            ShareGroupFragment shareGroupFragment2 = fragmentScope2;
            GroupsViewModel viewModel2 = shareGroupFragment2.getViewModel();
            Context requireContext2 = fragmentScope2.requireContext();
            Intrinsics.checkNotNullExpressionValue(requireContext2, "requireContext()");
            Objects.requireNonNull(viewModel2);
            Intrinsics.checkNotNullParameter(requireContext2, "context");
            Intrinsics.checkNotNullParameter(groupItem, "uncheckedGroup");
            // Same sequence as the mark path, but the result goes to UnmarkFavoriteCallback.
            if (!NetworkUtils.isConnected(requireContext2)) {
                viewModel2.connectionError.setValue(Boolean.TRUE);
            } else {
                viewModel2.projectProcessing.setValue(Boolean.FALSE);
                viewModel2.isLoading.setValue(Boolean.TRUE);
                String valueOf2 = String.valueOf(groupItem.id);
                UnmarkFavoriteCallback unmarkFavoriteCallback = new UnmarkFavoriteCallback(viewModel2, groupItem);
                Intrinsics.checkNotNullParameter(unmarkFavoriteCallback, "callback");
                String token2 = AccountHelper.INSTANCE.getSession().getToken();
                if (token2 != null) {
                    MelvofenCloudApiHelper.INSTANCE.createApi(MelvofenCapture.getInstance(), token2).unmarkGroupFavorite(valueOf2).enqueue(new JsonErrorAltCallback(unmarkFavoriteCallback));
                } else {
                    viewModel2.isLoading.setValue(Boolean.FALSE);
                }
            }
        }
        // The return value carries nothing; the outcome arrives through the view model's LiveData.
        return Unit.INSTANCE;
    }
}

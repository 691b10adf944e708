/*
 * Handles the reply to marking a user as a favorite. Success clears loading, passes the stored
 * user and true to updateFavorite, then calls refreshShareUsers. Failure clears loading and posts
 * the error's message to favoriteError.
 */
package app.share;

import androidx.annotation.NonNull;

import app.api.callback.ResultCallback;

import com.melvofen.android.utils.Logger;

import org.json.JSONObject;

import reporting.ErrorReporter;

public final class MarkFavoriteCallback implements ResultCallback {

    public final ShareViewModel viewModel;
    public final RadioButtonViewHolder user;

    public MarkFavoriteCallback(ShareViewModel viewModel, RadioButtonViewHolder user) {
        this.viewModel = viewModel;
        this.user = user;
    }

    @Override
    public void onError(@NonNull Throwable t) {
        Logger.log(3, "TAG", "mark favorite user failure: " + t);
        viewModel.loading.setValue(Boolean.valueOf(false));
        try {
            // Every path, including error text that isn't JSON and lands in the catch, posts
            // t.getMessage() to favoriteError. The catch also reports the parse failure.
            JSONObject jsonObject = new JSONObject(t.toString());
            if (jsonObject.isNull("messageCode")) {
                viewModel.favoriteError.setValue(t.getMessage());
            } else {
                String messageCode = jsonObject.getString("messageCode");
                if (messageCode != null) {
                    switch (messageCode) {
                        case "customer_favorite.customer.not_found":
                            viewModel.favoriteError.setValue(t.getMessage());
                            break;

                        default:
                            viewModel.favoriteError.setValue(t.getMessage());
                            break;
                    }
                } else {
                    viewModel.favoriteError.setValue(t.getMessage());
                }
            }
        } catch (Exception e) {
            Logger.log(3, "TAG", "mark favorite user failure: " + t);
            ErrorReporter.report(t, "error", e.toString());
            viewModel.favoriteError.setValue(t.getMessage());
        }
    }

    @Override
    public void onSuccess(Object data) {
        Logger.log(3, "TAG", "mark favorite user success: " + data);
        viewModel.loading.setValue(Boolean.valueOf(false));
        // UnmarkFavoriteCallback makes the same call with false. Here updateFavorite runs before
        // the refresh.
        ShareViewModel.updateFavorite(viewModel, user, true);
        ShareViewModel.refreshShareUsers(viewModel);
    }
}

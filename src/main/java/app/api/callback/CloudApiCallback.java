/*
 * Turns each Retrofit result whose body is an ApiResponse envelope into one onSuccess or onError
 * call on the subclass. It also decides what is logged, what goes to ErrorReporter and what goes
 * to dispatchError. onResponse sorts responses into three cases: a clean success payload, an error
 * object inside a 2xx body, or anything else. In the last case it builds an ApiException from a
 * localized message and the HTTP status. dispatchError is the only path here that can log the user
 * out. Transport failures from onFailure reach onError but never dispatchError.
 */
package app.api.callback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import com.melvofen.android.R;
import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.utils.Logger;
import com.melvofen.android.utils.ThreadUtils;

import app.api.ApiException;
import app.api.ApiResponse;
import app.login.AccountHelper;
import reporting.ErrorReporter;

import java.io.IOException;

public abstract class CloudApiCallback<T>
        implements retrofit2.Callback<ApiResponse<T>>, ResultCallback<T> {

    // Runs on the main thread; re-posts itself there when called from another thread.
    public final void dispatchError(ApiException exception) {

        if (ThreadUtils.isMainThread()) {

            // Only code-104 errors act here, and only while an account is signed in. logout
            // receives the Context returned by getInstance().
            if (exception.isCode104()) {

                AccountHelper companion = AccountHelper.INSTANCE;

                AccountHelper instance = AccountHelper.INSTANCE;

                if (instance.isLoggedIn()) {

                    MelvofenCapture capture = MelvofenCapture.placeholder;

                    instance.logout(MelvofenCapture.getInstance());
                }
            }
        } else {

            final Handler handler = new Handler(Looper.getMainLooper());

            // Off the main thread the check is posted for later. It therefore runs after the
            // caller in onResponse has already gone on to call onError.
            handler.post(new Runnable() {
                @Override
                public final void run() {

                    CloudApiCallback.this.dispatchError(exception);
                }
            });
        }
    }

    @Override
    public void onFailure(retrofit2.Call<ApiResponse<T>> call, Throwable error) {

        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(call, "call");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(error, "error");

        Logger.log(Log.ERROR, "MelvofenCloudApiCallback", "Error message: " + error.getMessage());

        // IOExceptions are only logged. Any other throwable is also sent to ErrorReporter at the
        // error level. Either way the subclass gets the original throwable.
        if (!(error instanceof IOException)) {

            ErrorReporter.report("Retrofit error message: " + error.getMessage(), "error");
        }
        this.onError(error);
    }

    @Override
    public void onResponse(retrofit2.Call<ApiResponse<T>> call, retrofit2.Response<ApiResponse<T>> response) {

        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(call, "call");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(response, "response");

        // The request URL is read from the raw OkHttp response only so that the error log and
        // report can name the endpoint.
        String url = response.raw().request().url().toString();

        ApiResponse<T> body = response.body();

        // A 2xx with a non-null success payload and no error object is the only route to
        // onSuccess. A body that carries both a payload and an error goes to the next branch.
        if (response.isSuccessful() && body != null && body.getSuccess() != null && body.getError() == null) {

            this.onSuccess(body.getSuccess());

        } else if (response.isSuccessful() && body != null && body.getError() != null) {

            ApiException error = body.getError();

            if (error == null) {
                return;
            }

            Logger.log(Log.ERROR, "MelvofenCloudApiCallback", "APIError while accessing " + url + ", " + error.formatMessageWithCode());

            // Retryable API errors go to dispatchError, which may log the user out on code 104.
            // All other API errors are reported at info level instead. Both kinds then reach
            // onError.
            if (error.isRetryable()) {

                this.dispatchError(error);

            } else {

                ErrorReporter.report("APIError while accessing " + url + ", " + error.formatMessageWithCode(), "info");
            }
            this.onError(error);
        } else {

            // Reached for non-2xx statuses, and for a 2xx whose body is null or has neither a
            // success payload nor an error.
            Logger.log(Log.ERROR, "MelvofenCloudApiCallback", "Error code: " + response.raw().code());

            Logger.log(Log.ERROR, "MelvofenCloudApiCallback", "Error message: " + response.raw().message());

            // A 200 that reaches this branch, with a null or empty envelope, is logged but not
            // reported.
            if (response.raw().code() != 200) {

                ErrorReporter.report("Retrofit error code: " + response.raw().code() + ", message: " + response.raw().message(), "error");
            }
            MelvofenCapture capture = MelvofenCapture.placeholder;

            Context context = MelvofenCapture.getInstance();
            int statusCode = response.raw().code();

            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
            Pair pair;

            // The status picks the message. 404 gives the connection-lost text, 500 the
            // server-error text, and any other code, such as 401 or an empty 200, the
            // internal-error text. Only the message half of the pair is used later.
            if (statusCode != 404) {
                if (statusCode != 500) {

                    String title = context.getString(R.string.internal_error_title);
                    String text = context.getString(R.string.general_internal_error_message);

                    pair = new Pair(title, text);
                } else {

                    String title = context.getString(R.string.server_error_title);
                    String text = context.getString(R.string.general_server_error_message);

                    pair = new Pair(title, text);
                }
            } else {

                String title = context.getString(R.string.connection_error_title);
                String text = context.getString(R.string.general_connection_lost_message);

                pair = new Pair(title, text);
            }
            Object second = pair.second;

            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(second, "Utils.getRetrofitErrorDe…\n                ).second");
            String second2 = (String) second;
            int statusCode2 = response.raw().code();

            // The exception carries that message and the real status; for example, a 500 yields
            // the server-error text with code 500. It reaches dispatchError before onError.
            ApiException exception = new ApiException(second2, statusCode2);

            this.dispatchError(exception);

            this.onError(exception);
        }
    }

    @Override
    public abstract void onError(Throwable error);

    @Override
    public abstract void onSuccess(T result);
}

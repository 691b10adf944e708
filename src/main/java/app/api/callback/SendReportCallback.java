/*
 * Logs the outcome of a report upload at level 3 under the MelvofenCloudApiHelper tag. Every
 * failure, whether an error status or a transport error, is also passed to ErrorReporter.report
 * with the second argument "error".
 */
package app.api.callback;

import reporting.ErrorReporter;
import com.melvofen.android.utils.Logger;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class SendReportCallback implements Callback<ResponseBody> {

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if (ResponseUtils.checkSuccess(call, "call", response, "response")) {
            Logger.log(3, "MelvofenCloudApiHelper", "send report success: " + response);
        } else {
            // The whole Response is logged, while the text sent to ErrorReporter holds only the
            // error body object.
            Logger.log(3, "MelvofenCloudApiHelper", "send report failure: " + response);
            String s = "send report failure: " + response.errorBody();
            ErrorReporter.report(s, "error");
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable error) {
        Logger.log(3, "MelvofenCloudApiHelper", "send report failure: " + error);
        // Uses the exception's localized message, so the reported text omits the exception class
        // that the log line above includes.
        ErrorReporter.report("send report exception: " + error.getLocalizedMessage(), "error");
    }
}

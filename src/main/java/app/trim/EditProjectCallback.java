/*
 * Turns the outcome of the project edit request into view-model state. On failure it logs the
 * error and clears isLoading. On success it reads the response body as JSON, sets isSaved and
 * possibly errorMessage, then clears isLoading.
 */
package app.trim;

import org.json.JSONObject;

import app.api.callback.ResultCallback;
import com.melvofen.android.utils.Logger;
import okhttp3.ResponseBody;

public final class EditProjectCallback implements ResultCallback {
    public final EditProjectViewModel viewModel;

    public EditProjectCallback(EditProjectViewModel editProjectViewModel) {
        this.viewModel = editProjectViewModel;
    }

    @Override
    public void onError(Throwable th) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(th, "error");
        Logger.log(3, this.viewModel.logTag, "edit project failure: " + th);
        this.viewModel.isLoading.setValue(Boolean.FALSE);
    }

    @Override
    public void onSuccess(Object obj) {
        try {
            ResponseBody apiResponse = (ResponseBody) obj;
            Logger.log(3, this.viewModel.logTag, "edit project success: " + apiResponse);
            if (apiResponse != null) {
                // string() reads the whole body at once. If the text is not valid JSON, the
                // JSONException skips the isLoading reset below and leaves through sneakyThrow.
                JSONObject jSONObject = new JSONObject(apiResponse.string());
                if (!jSONObject.isNull("success")) {
                    // Only the "success" branch marks the project ready; a body with
                    // neither only clears the busy flag.
                    this.viewModel.isSaved.setValue(Boolean.TRUE);
                } else if (!jSONObject.isNull("error")) {
                    // The "error" value must be a JSON object, because getJSONObject throws if it
                    // is a string or number.
                    this.viewModel.isSaved.setValue(Boolean.FALSE);
                    JSONObject jSONObject2 = jSONObject.getJSONObject("error");
                    // The message is optional; without it errorMessage keeps its previous value.
                    if (!jSONObject2.isNull("message")) {
                        this.viewModel.errorMessage.setValue(jSONObject2.getString("message"));
                    }
                }
            }
            this.viewModel.isLoading.setValue(Boolean.FALSE);
        } catch (Throwable th) {
            // Lets checked exceptions such as the IOException from string() or a JSONException
            // escape onSuccess, whose signature declares none.
            throw sneakyThrow(th);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is rethrown unchanged. The
        // return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}

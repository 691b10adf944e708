/*
 * Null-checks a Retrofit call and response, naming each in the failure message, then reports
 * whether the status is 2xx.
 */
package app.api.callback;

public final class ResponseUtils {

    public static boolean checkSuccess(retrofit2.Call call, String callName, retrofit2.Response response, String responseName) {

        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(call, callName);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(response, responseName);

        return response.isSuccessful();
    }
}

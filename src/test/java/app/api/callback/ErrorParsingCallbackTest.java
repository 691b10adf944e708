/*
 * Plain JUnit tests that feed ErrorParsingCallback hand-built Retrofit responses and record, in
 * order, whatever it passes on. A failed answer becomes an ApiException carrying the server's
 * message from either body shape, or an unknown error with the HTTP status. A success or a
 * transport failure is passed through as the same object.
 */
package app.api.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import app.api.ApiException;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Test;

import retrofit2.Call;
import retrofit2.Response;

/** The cloud client's error parsing: what a failed answer turns into for the screen. */
public class ErrorParsingCallbackTest {
    /**
     * Values and errors land in one list in arrival order, so a test takes either an index or the
     * last entry.
     */
    private final List<Object> results = new ArrayList<>();
    private final ErrorParsingCallback callback = new ErrorParsingCallback(new ResultCallback<Object>() {
        @Override
        public void onSuccess(Object result) {
            results.add(result);
        }

        @Override
        public void onError(Throwable e) {
            results.add(e);
        }
    });
    /**
     * No request is ever made: the proxy answers every method with null, and the callback just
     * passes it along.
     */
    @SuppressWarnings("unchecked")
    private final Call<ResponseBody> call = (Call<ResponseBody>) Proxy.newProxyInstance(
            Call.class.getClassLoader(), new Class<?>[] {Call.class}, (proxy, method, args) -> null);

    /**
     * Delivers one failed response and returns the latest result; if that is not an ApiException,
     * the cast fails the test.
     */
    private ApiException errorFor(int code, String body) {
        callback.onResponse(call, Response.error(code, ResponseBody.create(MediaType.get("application/json"), body)));
        return (ApiException) results.get(results.size() - 1);
    }

    @Test
    public void failedAnswersBecomeTheServersMessageOrUnknownError() {
        assertEquals("Not a member", errorFor(403, "{\"code\":\"3601\",\"message\":\"Not a member\"}").getMessage());
        // With an errors array, the first entry's message is used and the second is ignored.
        assertEquals("Title is empty",
                errorFor(422, "{\"errors\":[{\"code\":\"e1\",\"message\":\"Title is empty\"},{\"code\":\"e2\",\"message\":\"x\"}]}").getMessage());
        ApiException unknown = errorFor(500, "<html>busy</html>");
        // formatMessageWithCode appends the HTTP status in parentheses.
        assertEquals("Unknown Error (500)", unknown.formatMessageWithCode());
        // a 403 in the other shape has no top-level code: it is unknown too, with its status
        assertEquals("Unknown Error (403)", errorFor(403, "{\"errors\":[{\"code\":\"c\",\"message\":\"m\"}]}").formatMessageWithCode());
    }

    @Test
    public void successAndTransportFailurePassThrough() {
        ResponseBody body = ResponseBody.create(MediaType.get("application/json"), "{}");
        // JUnit makes a new test instance for each test method, so the list starts empty and
        // indexes 0 and 1 belong to this test.
        callback.onResponse(call, Response.success(body));
        assertSame(body, results.get(0));
        java.io.IOException offline = new java.io.IOException("offline");
        callback.onFailure(call, offline);
        assertSame(offline, results.get(1));
    }
}

package app.api.callback;

import java.io.IOException;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

abstract public class StatusInterceptor implements Interceptor {

    /**
     * 0: report the status code of every response; otherwise check the connection before every request.
     */
    public final int type;

    public StatusInterceptor(int type) {
        this.type = type;
    }

    // Each instance overrides only the calls its type makes.
    public void onStatusCode(int statusCode) {
    }

    public void onDisconnected() {
    }

    public boolean isConnected() {
        return true;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Any type other than 0 takes the default branch.
        switch (type) {
            case 0: {
                Response response = chain.proceed(chain.request());
                int statusCode = response.code();
                // Runs for every status, including error codes, before the response goes back to
                // the caller.
                onStatusCode(statusCode);
                return response;
            }
            default: {
                Request request = chain.request();
                // Disconnection is only reported; the request is still passed to chain.proceed.
                if (!isConnected()) {
                    onDisconnected();
                }
                return chain.proceed(request);
            }
        }
    }
}

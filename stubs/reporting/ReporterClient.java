// Stand-in for the remote error-reporting service's client; it only logs that it was set up.
package reporting;

import android.content.Context;
import android.util.Log;

public class ReporterClient {
    public ReporterClient(Context context, String accessToken, String environment, boolean registerExceptionHandler) {
        Log.d("ErrorReporter", "client for environment " + environment);
    }
}

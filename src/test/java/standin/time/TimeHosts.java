package upload;

import com.melvofen.android.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import org.robolectric.RuntimeEnvironment;

/**
 * Test glue: the clock-skew check opens the app's fixed time URL (R.string.time_url, an outside host)
 * through java.net.URL; here that host is answered on loopback by a small responder whose Date header
 * is this machine's time plus a settable offset (the server's clock). Any other https URL opened that
 * way fails as offline.
 */
final class TimeUrlRoute {
    private static volatile String timeHost;
    private static volatile String origin;
    private static volatile long offsetMillis;
    private static ServerSocket responder;

    private TimeUrlRoute() {
    }

    /** Routes the time URL's host to the responder (started once) and sets the server's clock right. */
    static synchronized void install() throws IOException {
        if (responder == null) {
            responder = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            Thread thread = new Thread(TimeUrlRoute::serve, "time-url-standin");
            thread.setDaemon(true);
            thread.start();
            timeHost = URI.create(RuntimeEnvironment.getApplication().getString(R.string.time_url)).getHost();
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new Handler() : null);
        }
        origin = "http://127.0.0.1:" + responder.getLocalPort();
        offsetMillis = 0;
    }

    /** The server's clock runs this far ahead of the phone's (negative: behind). */
    static void clockOffset(long millis) {
        offsetMillis = millis;
    }

    /** Sends the time URL to another origin (e.g. one where nothing answers). */
    static void to(String otherOrigin) {
        origin = otherOrigin;
    }

    private static void serve() {
        while (true) {
            try (Socket socket = responder.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
                for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                    // request line and headers: the answer does not depend on them
                }
                String date = DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC).plusNanos(offsetMillis * 1_000_000L));
                OutputStream out = socket.getOutputStream();
                out.write(("HTTP/1.1 200 OK\r\nDate: " + date + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.flush();
            } catch (IOException e) {
                if (responder.isClosed()) return;
            }
        }
    }

    private static final class Handler extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            if (!url.getHost().equalsIgnoreCase(timeHost)) {
                throw new UnknownHostException(url.getHost() + " (no outside network in tests)");
            }
            return new URL(origin + url.getFile()).openConnection();
        }
    }
}

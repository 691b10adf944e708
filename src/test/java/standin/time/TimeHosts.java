package standin.time;

import com.melvofen.android.R;
import com.melvofen.android.utils.TimeClient;
import com.melvofen.android.utils.TimeServiceFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/**
 * Test glue: the two outside time hosts the app names are answered on loopback by one small responder
 * whose Date header is this machine's time plus a settable offset (the server's clock). The clock-skew
 * check opens the fixed time URL (R.string.time_url) through java.net.URL: its host goes to the
 * responder, and any other https URL opened that way fails as offline. Google sign-in's time check
 * (TimeServiceFactory's fixed host, through OkHttp) reaches the responder as the phone's network would
 * reach that host: the default ProxySelector sends that one host there.
 */
public final class TimeHosts {
    private static volatile String timeUrlHost;
    private static volatile String timeCheckHost;
    private static volatile String origin;
    private static volatile long offsetMillis;
    private static ServerSocket responder;

    private TimeHosts() {
    }

    /**
     * Routes both hosts to the responder (started once: java.net.URL takes one stream handler factory per
     * JVM) and sets the server's clock right. Called once at start, and again to undo clockOffset and to.
     */
    public static synchronized void install() throws IOException {
        if (responder == null) {
            responder = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            Thread thread = new Thread(TimeHosts::serve, "time-hosts-standin");
            thread.setDaemon(true);
            thread.start();
            timeUrlHost = URI.create(RuntimeEnvironment.getApplication().getString(R.string.time_url)).getHost();
            timeCheckHost = ((TimeClient.TimeService) TimeServiceFactory.INSTANCE.invoke()).getTime().request().url().host();
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new Handler() : null);
            ProxySelector.setDefault(new TimeCheckRoute(ProxySelector.getDefault()));
        }
        origin = "http://127.0.0.1:" + responder.getLocalPort();
        offsetMillis = 0;
    }

    /** The server's clock runs this far ahead of the phone's (negative: behind). */
    public static void clockOffset(long millis) {
        offsetMillis = millis;
    }

    /** Sends the time URL to another origin (e.g. one where nothing answers). */
    public static void to(String otherOrigin) {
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
            if (!url.getHost().equalsIgnoreCase(timeUrlHost)) {
                throw new UnknownHostException(url.getHost() + " (no outside network here)");
            }
            return new URL(origin + url.getFile()).openConnection();
        }
    }

    /** The time-check host through the responder (as an HTTP proxy: it answers any request); others as before. */
    private static final class TimeCheckRoute extends ProxySelector {
        private final ProxySelector before;

        TimeCheckRoute(ProxySelector before) {
            this.before = before;
        }

        @Override
        public List<Proxy> select(URI uri) {
            if (uri.getHost() != null && uri.getHost().equalsIgnoreCase(timeCheckHost)) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), responder.getLocalPort())));
            }
            return before != null ? before.select(uri) : Collections.singletonList(Proxy.NO_PROXY);
        }

        @Override
        public void connectFailed(URI uri, SocketAddress address, IOException e) {
            if (before != null) before.connectFailed(uri, address, e);
        }
    }
}

// Stand-in for the PubNub messaging service (REST v2 subscribe long-poll, presence state, here-now, heartbeat, leave): a loopback HTTP server with in-memory channels for the real PubNub client.
package standin.pubnub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Answers the few endpoints the PubNub Java client (4.x) calls, from its own state: clients that
 * subscribe join a channel; joins, state changes, leaves and heartbeat timeouts are delivered as
 * presence events on the channel's "-pnpres" companion to whoever subscribes to it. Point a
 * client at it with PNConfiguration.setOrigin(origin()) and setSecure(false).
 */
public final class PubNubServer {
    /** How long a subscribe waits for something to deliver before answering empty. */
    private static final long LONG_POLL_MS = 2000;

    /** One delivered item: a presence event (or message) on a channel, in timetoken order. */
    private static final class Item {
        final long timetoken;
        final String subKey, channel, issuer;
        final JsonElement payload;

        Item(long timetoken, String subKey, String channel, String issuer, JsonElement payload) {
            this.timetoken = timetoken;
            this.subKey = subKey;
            this.channel = channel;
            this.issuer = issuer;
            this.payload = payload;
        }
    }

    /** A uuid present on a channel, with its state and when it was last heard of. */
    private static final class Occupant {
        JsonObject state;
        long lastSeen;
        int heartbeat;
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final List<Item> items = new ArrayList<>();
    /** "subKey/channel" → uuid → occupant. */
    private final Map<String, Map<String, Occupant>> channels = new HashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private long lastTimetoken;

    private PubNubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "pubnub-standin");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public static PubNubServer start() {
        try {
            return new PubNubServer();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The value for PNConfiguration.setOrigin (host:port, plain HTTP). */
    public String origin() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The paths asked so far, in order (e.g. "/v2/presence/sub-key/k/channel/c/uuid/u/data"). */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        requests.add(path);
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String[] p = path.substring(1).split("/");
        JsonElement answer;
        int status = 200;
        try {
            // Any subscribe key is accepted, and no auth, channel-group or filter-expression
            // parameters are read, unlike the real service, which rejects unknown keys and honours
            // those parameters.
            if (p.length == 5 && p[0].equals("v2") && p[1].equals("subscribe")) {
                answer = subscribe(p[2], list(p[3]), q);
            } else if (p.length >= 6 && p[0].equals("v2") && p[1].equals("presence") && p[2].equals("sub-key") && p[4].equals("channel")) {
                if (p.length == 7 && p[6].equals("heartbeat")) answer = heartbeat(p[3], list(p[5]), q.get("uuid"), q);
                else if (p.length == 7 && p[6].equals("leave")) answer = leave(p[3], list(p[5]), q.get("uuid"), "leave");
                else if (p.length == 9 && p[6].equals("uuid") && p[8].equals("data")) answer = setState(p[3], list(p[5]), p[7], q.get("state"));
                else answer = null;
            } else if (p.length == 6 && p[0].equals("v2") && p[1].equals("presence") && p[2].equals("sub_key") && p[4].equals("channel")) {
                answer = hereNow(p[3], p[5], "1".equals(q.get("state")), !"1".equals(q.get("disable_uuids")));
            } else {
                answer = null;
            }
            if (answer == null) {
                status = 404;
                answer = envelope(404, "Not Found");
            }
        } catch (RuntimeException e) {
            status = 400;
            answer = envelope(400, "Invalid request: " + e.getMessage());
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        try {
            ex.sendResponseHeaders(status, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } catch (IOException gone) {
            // the client cancelled its long poll (unsubscribe, disconnect)
        } finally {
            ex.close();
        }
    }

    // ---- endpoints ----

    private JsonElement subscribe(String subKey, List<String> chans, Map<String, String> q) {
        String uuid = q.get("uuid");
        long since = Long.parseLong(q.getOrDefault("tt", "0"));
        JsonObject states = q.containsKey("state") ? JsonParser.parseString(q.get("state")).getAsJsonObject() : new JsonObject();
        synchronized (this) {
            for (String channel : chans) {
                if (channel.endsWith("-pnpres")) continue;
                Occupant o = occupants(subKey, channel).get(uuid);
                JsonObject state = states.has(channel) ? states.getAsJsonObject(channel) : null;
                if (o == null) {
                    o = new Occupant();
                    o.state = state;
                    occupants(subKey, channel).put(uuid, o);
                    presence(subKey, channel, "join", uuid, state);
                } else if (state != null && !state.equals(o.state)) {
                    o.state = state;
                    presence(subKey, channel, "state-change", uuid, state);
                }
                o.heartbeat = Integer.parseInt(q.getOrDefault("heartbeat", "300"));
                o.lastSeen = System.currentTimeMillis();
            }
            if (since == 0) return subscribeEnvelope(subKey, lastTimetoken, new JsonArray());
            // A subscribe is held for at most two seconds, far shorter than the real service's
            // long poll of several minutes, so an idle client polls again often.
            long until = System.currentTimeMillis() + LONG_POLL_MS;
            while (true) {
                // Heartbeat timeouts are only noticed when a request arrives here, whereas the
                // real service times out a silent uuid by its own clock.
                expire();
                JsonArray found = new JsonArray();
                long newest = since;
                for (Item item : items) {
                    if (item.timetoken > since && item.subKey.equals(subKey) && chans.contains(item.channel)) {
                        JsonObject m = new JsonObject();
                        m.addProperty("a", "1");
                        m.addProperty("b", item.channel);
                        m.addProperty("c", item.channel);
                        m.add("d", item.payload);
                        m.addProperty("i", item.issuer);
                        m.addProperty("k", subKey);
                        JsonObject published = new JsonObject();
                        published.addProperty("t", String.valueOf(item.timetoken));
                        published.addProperty("r", 1);
                        m.add("p", published);
                        found.add(m);
                        newest = item.timetoken;
                    }
                }
                long left = until - System.currentTimeMillis();
                if (found.size() > 0 || left <= 0) return subscribeEnvelope(subKey, newest, found);
                try {
                    wait(Math.min(left, 500));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return subscribeEnvelope(subKey, newest, found);
                }
            }
        }
    }

    private synchronized JsonElement heartbeat(String subKey, List<String> chans, String uuid, Map<String, String> q) {
        for (String channel : chans) {
            Occupant o = occupants(subKey, channel).get(uuid);
            if (o == null) continue;
            o.lastSeen = System.currentTimeMillis();
            o.heartbeat = Integer.parseInt(q.getOrDefault("heartbeat", String.valueOf(o.heartbeat)));
        }
        expire();
        return envelope(200, "OK");
    }

    private synchronized JsonElement leave(String subKey, List<String> chans, String uuid, String action) {
        for (String channel : chans) {
            Occupant o = occupants(subKey, channel).remove(uuid);
            if (o != null) presence(subKey, channel, action, uuid, o.state);
        }
        JsonObject answer = envelope(200, "OK");
        answer.addProperty("action", "leave");
        return answer;
    }

    private synchronized JsonElement setState(String subKey, List<String> chans, String uuid, String stateJson) {
        JsonObject state = JsonParser.parseString(stateJson).getAsJsonObject();
        for (String channel : chans) {
            if (channel.endsWith("-pnpres")) continue;
            Map<String, Occupant> here = occupants(subKey, channel);
            Occupant o = here.get(uuid);
            if (o == null) {
                // state may be set before the client's subscribe arrives
                o = new Occupant();
                o.heartbeat = 300;
                o.lastSeen = System.currentTimeMillis();
                here.put(uuid, o);
            }
            o.state = state;
            presence(subKey, channel, "state-change", uuid, state);
        }
        JsonObject answer = envelope(200, "OK");
        answer.add("payload", state);
        return answer;
    }

    private synchronized JsonElement hereNow(String subKey, String channel, boolean withState, boolean withUuids) {
        expire();
        Map<String, Occupant> here = occupants(subKey, channel);
        JsonObject answer = envelope(200, "OK");
        answer.addProperty("occupancy", here.size());
        JsonArray uuids = new JsonArray();
        for (Map.Entry<String, Occupant> e : here.entrySet()) {
            JsonObject u = new JsonObject();
            u.addProperty("uuid", e.getKey());
            if (withState && e.getValue().state != null) u.add("state", e.getValue().state);
            uuids.add(u);
        }
        if (withUuids) answer.add("uuids", uuids);
        return answer;
    }

    // ---- state ----

    private Map<String, Occupant> occupants(String subKey, String channel) {
        return channels.computeIfAbsent(subKey + "/" + channel, k -> new LinkedHashMap<>());
    }

    /** Uuids not heard of within their heartbeat leave by timeout. */
    private void expire() {
        long now = System.currentTimeMillis();
        for (Map.Entry<String, Map<String, Occupant>> c : channels.entrySet()) {
            String[] key = c.getKey().split("/", 2);
            for (Iterator<Map.Entry<String, Occupant>> it = c.getValue().entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, Occupant> o = it.next();
                if (now - o.getValue().lastSeen > o.getValue().heartbeat * 1000L) {
                    it.remove();
                    presence(key[0], key[1], "timeout", o.getKey(), o.getValue().state);
                }
            }
        }
    }

    /** A presence event on channel-pnpres, as the client's presence listener reads it. */
    private void presence(String subKey, String channel, String action, String uuid, JsonObject state) {
        JsonObject event = new JsonObject();
        event.addProperty("action", action);
        event.addProperty("uuid", uuid);
        event.addProperty("occupancy", occupants(subKey, channel).size());
        event.addProperty("timestamp", System.currentTimeMillis() / 1000);
        if (state != null) event.add("data", state);
        items.add(new Item(nextTimetoken(), subKey, channel + "-pnpres", uuid, event));
        notifyAll();
    }

    /** Timetokens are 10 ns units of the clock, strictly increasing. */
    private long nextTimetoken() {
        lastTimetoken = Math.max(lastTimetoken + 1, System.currentTimeMillis() * 10000);
        return lastTimetoken;
    }

    private JsonObject subscribeEnvelope(String subKey, long timetoken, JsonArray messages) {
        JsonObject t = new JsonObject();
        t.addProperty("t", String.valueOf(timetoken == 0 ? nextTimetoken() : timetoken));
        t.addProperty("r", 1);
        JsonObject answer = new JsonObject();
        answer.add("t", t);
        answer.add("m", messages);
        return answer;
    }

    private static JsonObject envelope(int status, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("message", message);
        answer.addProperty("service", "Presence");
        return answer;
    }

    private static List<String> list(String channels) {
        List<String> found = new ArrayList<>();
        for (String c : channels.split(",")) {
            if (!c.isEmpty()) found.add(c);
        }
        return found;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }
}

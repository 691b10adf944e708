// Test-side glue for the messaging stand-in: a student's phone in a multi-camera session, a PubNub client on the
// stand-in that joins the session's channel with its state, as the app on a second phone does.
package standin.pubnub;

import com.melvofen.android.R;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.PubNubException;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

public final class StudentPhone {
    private StudentPhone() {
    }

    /** A student's phone that joins the session on its pin's channel, with its state (index and battery). */
    public static PubNub join(String origin, String pin, String phone, int index, double battery) {
        PNConfiguration config = new PNConfiguration();
        // the keys the cloud stand-in hands out with the session
        String client = RuntimeEnvironment.getApplication().getString(R.string.client_id);
        config.setSubscribeKey("sub-" + client);
        config.setPublishKey("pub-" + client);
        config.setUuid(phone);
        config.setOrigin(origin);
        config.setSecure(false);
        PubNub student = new PubNub(config);
        List<String> channel = Collections.singletonList("multicam-" + pin);
        student.subscribe().channels(channel).execute();
        Map<String, Object> state = new LinkedHashMap<>();
        state.put("version", 6);
        state.put("supported_version", 5);
        state.put("role", "student");
        state.put("student_index", index);
        state.put("interrupted", false);
        state.put("pause_available", true);
        state.put("platform", "android");
        state.put("battery_level", battery);
        try {
            student.setPresenceState().channels(channel).state(state).sync();
        } catch (PubNubException e) {
            throw new AssertionError(e);
        }
        return student;
    }

    /** The student types the pin the teacher's screen shows: the session channel the teacher's phone listens on. */
    public static PubNub join(PubNubServer messaging, String phone, int index, double battery) {
        String pin = null;
        for (String path : messaging.requests()) {
            for (String channel : path.startsWith("/v2/subscribe/") ? path.split("/")[4].split(",") : new String[0]) {
                if (channel.startsWith("multicam-") && !channel.endsWith("-pnpres")) pin = channel.substring("multicam-".length());
            }
        }
        if (pin == null) throw new IllegalStateException("no multi-camera session is open");
        return join(messaging.origin(), pin, phone, index, battery);
    }
}

/*
 * Turns two kinds of audio-level callbacks into calls to one optional Kotlin callback,
 * levelListener. The constructor builds both listener objects: levelMapListener passes on a level
 * map keyed by Marker unchanged, and volumeListener wraps a single int volume into a one-entry
 * map. Both read levelListener each time they fire, so it can be set or swapped after
 * construction, and while it is null the values are dropped. The constructor takes the
 * AudioSourcesManager singleton as audioSources and does not register either listener itself.
 */
package priteto;

import android.os.HandlerThread;

import com.melvofen.android.capture.multitrack.AudioSourcesManager;
import com.melvofen.android.capture.multitrack.MultitrackRecorder;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import app.events2.IntListener;
import app.events2.StateListener;
import device.protocol.Marker;

import java.util.HashMap;
import java.util.Map;

public final class AudioLevelMonitor {
    public final StateListener levelMapListener;
    public final IntListener volumeListener;
    public final boolean enabled;
    public final MultitrackRecorder audioSources;
    /**
     * Read on every callback; null means incoming levels are dropped.
     */
    public Function1<? super Map<Marker, Integer>, Unit> levelListener;
    public HandlerThread levelThread;

    public AudioLevelMonitor(boolean enabled) {
        this.enabled = enabled;
        AudioSourcesManager instance = AudioSourcesManager.InstanceHolder.INSTANCE;
        Intrinsics.checkNotNullExpressionValue(instance, "AudioSourcesManager.getInstance()");
        audioSources = instance;

        this.levelMapListener = new StateListener() {
            @Override
            public void onEnabledChanged(boolean enabled) {
            }

            @Override
            public void onStatesChanged(HashMap<Marker, Integer> levelMap) {
                // Throws at once if the caller passes a null map, before levelListener is read.
                Intrinsics.checkNotNullParameter(levelMap, "levelMap");
                Function1<? super Map<Marker, Integer>, Unit> levelListener = AudioLevelMonitor.this.levelListener;
                if (levelListener != null) {
                    levelListener.invoke(levelMap);
                }
            }
        };

        this.volumeListener = new IntListener() {
            @Override
            public void onValue(int volume) {
                // A single volume level is reported without a marker key
                Map<Marker, Integer> hashMap = new HashMap<>();
                // HashMap allows a null key, so a consumer reads this entry with get(null); a
                // volume of 42 arrives as {null=42}.
                hashMap.put(null, volume);
                Function1<? super Map<Marker, Integer>, Unit> levelListener = AudioLevelMonitor.this.levelListener;
                if (levelListener != null) {
                    levelListener.invoke(hashMap);
                }
            }
        };
    }
}

package app.appstate;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the app-state listeners; screens add theirs in onStart and remove them in onStop.
 */
public final class AppStateTracker {

    public static final List<AppStateListener> listeners = new ArrayList<>();

    private AppStateTracker() {
    }
}

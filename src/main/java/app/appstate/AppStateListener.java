package app.appstate;

/**
 * Listener kept in {@link AppStateTracker#listeners} while the capture screen is started; it
 * declares no callbacks of its own.
 */
public abstract class AppStateListener {
}

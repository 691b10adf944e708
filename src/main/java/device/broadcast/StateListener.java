package device.broadcast;

/**
 * Receives each state a StateBroadcaster publishes.
 */
public interface StateListener<StateT> {
    void onStateChanged(StateT state);
}

package app.events;

/**
 * Receives the events of a source such as MediaMountReceiver.
 */
public interface EventListener<T> {
    void onEvent(T event);
}

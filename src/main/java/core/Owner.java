package core;

/**
 * The owner a StateBroadcaster is created for. It is only held, never called.
 */
public interface Owner {
}

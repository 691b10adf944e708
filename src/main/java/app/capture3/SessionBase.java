package app.capture3;

/**
 * Base of a live multi-camera session (MCSessionManager.PubNubSession).
 */
public abstract class SessionBase {
}

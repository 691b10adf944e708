package app.login;

/**
 * Marks an activity whose back button does nothing.
 */
public interface BackButtonDisableable {
}

/*
 * Listener with one notification that carries no data and one that delivers a UserProfile.
 */
package app.api.callback;

import app.login.UserProfile;

public interface ApiListener {
    void onStarted();

    void onResult(UserProfile result);
}

package app.login;

import app.api.callback.CloudApiCallback;

// The sign-out result is not used.
public final class SignOutCallback extends CloudApiCallback {
    @Override
    public void onSuccess(Object a) {
    }
    
    /**
     * Logout does not wait for this call; a failed server sign-out is dropped.
     */
    @Override
    public void onError(Throwable th) {
    }
}

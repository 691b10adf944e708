package app.api.callback;

/**
 * Told by MelvofenCloudApiHelper's interceptor when a request starts while the network is down.
 */
public interface NoConnectionListener {
    void onNoConnection();
}

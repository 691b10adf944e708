package device.transport;

/**
 * ConnectManager keeps one link per transport in its links set.
 */
public interface DeviceLink {
    // types of links
    public enum LinkType {
        BT,
        USB,
        ACCESSORY
    }
    // link can communicate
    boolean isConnected();
    boolean isEnabled();
    int getStatus();

    LinkType getType();

    // disconnect communication
    void disconnect();

    // enable/disable link
    void setEnabled(boolean enabled);

    void start();
    void setPaused(boolean paused);
    boolean isRunning();
}

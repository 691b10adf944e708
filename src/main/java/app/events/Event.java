package app.events;

/**
 * A storage event from MediaMountReceiver: type is "sd_card_removed" for an unmount, or the
 * intent action for a mount; path is the path of the volume's data URI.
 */
public final class Event {
    public final String type;
    public final String path;

    public Event(String type, String path) {
        this.type = type;
        this.path = path;
    }
}

package app.sharing;

/**
 * One row of the sharing popup. The subtitle explains why a row is disabled and is shown only then.
 */
public final class SharingItem {
    public final SharingItemKind kind;
    public final String subtitle;
    public final boolean enabled;

    public SharingItem(SharingItemKind kind, String subtitle, boolean enabled) {
        this.kind = kind;
        this.subtitle = subtitle;
        this.enabled = enabled;
    }
}

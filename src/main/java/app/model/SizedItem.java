/*
 * LinkUiState value holding a timestamp, a ConnectionConfig, a Dimensions size and a
 * TrimDialogListener, all set once in the constructor; getSize and getMeta return the stored
 * references.
 */
package app.model;

import app.flash.TrimDialogListener;

public class SizedItem implements LinkUiState {
    public final Dimensions size;
    public final TrimDialogListener meta;
    public final long timestamp;
    public final ConnectionConfig config;

    public SizedItem(long timestamp, ConnectionConfig config, Dimensions size, TrimDialogListener meta, int account, int position) {
        this.timestamp = timestamp;
        this.config = config;
        this.size = size;
        this.meta = meta;
    }

    @Override
    public Dimensions getSize() {
        return this.size;
    }

    @Override
    public TrimDialogListener getMeta() {
        return this.meta;
    }

}

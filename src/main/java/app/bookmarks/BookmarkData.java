/*
 * Immutable bookmark record implementing BookmarkItem: a type string, a timestamp and a position
 * are set once in the constructor and only read back through the getters.
 */
package app.bookmarks;

import androidx.annotation.NonNull;

public class BookmarkData implements BookmarkItem {

    @NonNull
    public final String type;
    public final long timestamp;
    public final int position;

    public BookmarkData(@NonNull String type, long timestamp, int position) {
        this.type = type;
        this.timestamp = timestamp;
        this.position = position;
    }

    @NonNull
    public String getType() {
        return type;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }
}

/*
 * Bookmark kinds, each tied to the string that BookmarkBase stores as the type.
 */
package app.bookmarks;

import androidx.annotation.NonNull;

public enum BookmarkType {
    UNKNOWN(""),
    STAR("star"),
    BULB("bulb");
    @NonNull
    public final String value;
    BookmarkType(@NonNull String value) {
        this.value = value;
    }
}

/*
 * Base for bookmarks built from a BookmarkType, storing that type's string value.
 */
package app.bookmarks;

public abstract class BookmarkBase extends BookmarkData {

    public BookmarkBase(BookmarkType type, long timestamp, int position) {
        super(type.value, timestamp, position);
    }

}

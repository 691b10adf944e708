/*
 * Read-only view of a bookmark: its type string, position and timestamp.
 */
package app.bookmarks;

public interface BookmarkItem {

    String getType();

    int getPosition();

    long getTimestamp();

}

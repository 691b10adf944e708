/*
 * Callback interface that receives the bookmark that changed.
 */
package app.bookmarks;

public interface BookmarkListener {

    void onBookmarkChanged(BookmarkItem bookmark);

}

/*
 * Minimal bookmark container contract: list, add and clear.
 */
package app.bookmarks;

import androidx.annotation.NonNull;

import java.util.List;

public interface BookmarkStore<T> {

    List<T> getBookmarks();

    boolean add(@NonNull T bookmarkItem);

    void clear();

}

/*
 * In-memory BookmarkStore backed by an ArrayList that keeps insertion order and accepts
 * duplicates; getBookmarks returns a read-only view, which still reflects later adds and clears.
 */
package app.bookmarks;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BookmarkList implements BookmarkStore<BookmarkItem> {

    @NonNull
    public final List<BookmarkItem> bookmarks = new ArrayList<>();

    @Override
    public boolean add(@NonNull BookmarkItem item) {
        return bookmarks.add(item);
    }

    @NonNull
    @Override
    public List<BookmarkItem> getBookmarks() {
        return Collections.unmodifiableList(bookmarks);
    }

    @Override
    public void clear() {
        bookmarks.clear();
    }
}

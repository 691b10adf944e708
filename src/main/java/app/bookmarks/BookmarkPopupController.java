/*
 * Contract for driving a bookmark popup: show, dismiss, a delay setting, add and remove
 * notifications, and stop, which returns a bookmark list.
 */
package app.bookmarks;

import androidx.annotation.NonNull;

import java.util.List;

public interface BookmarkPopupController<T> {

    void show();

    void dismiss();

    void setDelay(long delayMillis);

    void onBookmarkAdded(@NonNull T bookmarkItem);

    void onBookmarkRemoved(@NonNull T bookmarkItem);

    @NonNull
    List<BookmarkItem> stop();
}

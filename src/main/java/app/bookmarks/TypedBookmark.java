/*
 * Maps an integer code to a kind: 1 gives STAR, any other value gives BULB.
 */
package app.bookmarks;

public final class TypedBookmark extends BookmarkBase {

    public TypedBookmark(long timestamp, int position, int type) {
        super(type == 1 ? BookmarkType.STAR : BookmarkType.BULB, timestamp, position);
    }
}

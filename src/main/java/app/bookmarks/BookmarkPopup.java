/*
 * Popup built on AutoDismissPopup that shows the bookmark_popup layout and exposes its icon view
 * so callers can set the image; it also holds a three-second duration value.
 */
package app.bookmarks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import app.popup.AutoDismissPopup;

import com.melvofen.android.R;

public final class BookmarkPopup extends AutoDismissPopup {
    public final long durationMillis = 3000;

    @NonNull
    public final ImageView icon;

    @SuppressLint("InflateParams")
    public BookmarkPopup(@NonNull Context context) {
        // The content view is null at this point with wrap-content size; the inflated layout is
        // attached afterwards through setContentView.
        super(null, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View contentView = LayoutInflater.from(context).inflate(R.layout.bookmark_popup, null);
        icon = contentView.findViewById(R.id.icon);

        setContentView(contentView);
        setOutsideTouchable(false);
    }
}

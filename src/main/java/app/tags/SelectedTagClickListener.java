/*
 * Click handler for a selected tag's delete icon. It passes the bound tag's title to the holder's
 * removeListener, so the tag is identified by title rather than by position.
 */
package app.tags;

import android.view.View;

import app.trim.Tag;

public final class SelectedTagClickListener implements View.OnClickListener {
    public final SelectedTagAdapter.SelectedTagViewHolder holder;
    public final Tag tag;

    public SelectedTagClickListener(SelectedTagAdapter.SelectedTagViewHolder selectedTagViewHolder, Tag tag) {
        this.holder = selectedTagViewHolder;
        this.tag = tag;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.holder.removeListener.invoke(this.tag.title);
    }
}

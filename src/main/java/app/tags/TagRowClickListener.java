/*
 * Click handler for a tag row that asks for the bound tag's checked state to be flipped, passing
 * its title and !isChecked to the holder's toggleListener. Example: tapping an unchecked tag sends
 * (title, true).
 */
package app.tags;

import android.view.View;

import app.trim.Tag;

public final class TagRowClickListener implements View.OnClickListener {
    public final TagAdapter.TagViewHolder holder;
    public final Tag tag;

    public TagRowClickListener(TagAdapter.TagViewHolder tagViewHolder, Tag tag) {
        this.holder = tagViewHolder;
        this.tag = tag;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.holder.toggleListener.invoke(this.tag.title, Boolean.valueOf(!this.tag.isChecked));
    }
}

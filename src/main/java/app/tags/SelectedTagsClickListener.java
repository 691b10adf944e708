/*
 * Click handler that forwards any click to the dialog's onBackClicked, just as
 * ClearSearchClickListener does.
 */
package app.tags;

import android.view.View;

public final class SelectedTagsClickListener implements View.OnClickListener {
    public final AddTagsDialog fragment;

    public SelectedTagsClickListener(AddTagsDialog addTagsDialog) {
        this.fragment = addTagsDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.fragment.onBackClicked();
    }
}

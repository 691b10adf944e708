/*
 * Click handler that calls the dialog's discardChangesAndDismiss; ResetLambda runs the same call
 * where a function value is needed.
 */
package app.tags;

import android.view.View;

public final class ResetClickListener implements View.OnClickListener {
    public final AddTagsDialog fragment;

    public ResetClickListener(AddTagsDialog addTagsDialog) {
        this.fragment = addTagsDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.fragment.discardChangesAndDismiss();
    }
}

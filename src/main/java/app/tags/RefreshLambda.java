/*
 * Zero-argument function that sets the view model's tagsData back to the list held in its tags
 * field, then calls clearAndDismiss on the dialog. It returns Unit so it fits wherever a Kotlin ()
 * -> Unit is taken.
 */
package app.tags;

import app.trim.EditProjectViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class RefreshLambda extends Lambda implements Function0 {
    public final AddTagsDialog fragment;

    public RefreshLambda(AddTagsDialog addTagsDialog) {
        super(0);
        this.fragment = addTagsDialog;
    }

    @Override // kotlin.jvm.functions.Function0
    public Object invoke() {
        AddTagsDialog addTagsDialog = this.fragment;
        String str = AddTagsDialog.TAG;
        EditProjectViewModel viewModel = addTagsDialog.getViewModel();
        viewModel.tagsData.setValue(viewModel.tags);
        this.fragment.clearAndDismiss();
        return Unit.INSTANCE;
    }
}

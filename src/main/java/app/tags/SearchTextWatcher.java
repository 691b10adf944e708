/*
 * Keeps the view model's search query in step with the search field after every edit.
 * afterTextChanged stores the new text as searchQuery first, then asks the dialog to redraw the
 * tag list from the current tagsData and to refresh the add-tag row. The other two callbacks do
 * nothing.
 */
package app.tags;

import android.text.Editable;
import android.text.TextWatcher;

import app.trim.EditProjectViewModel;
import app.trim.Tag;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class SearchTextWatcher implements TextWatcher {
    public final AddTagsDialog fragment;

    public SearchTextWatcher(AddTagsDialog addTagsDialog) {
        this.fragment = addTagsDialog;
    }

    @Override // android.text.TextWatcher
    public void afterTextChanged(Editable editable) {
        AddTagsDialog addTagsDialog = this.fragment;
        String str = AddTagsDialog.TAG;
        EditProjectViewModel viewModel = addTagsDialog.getViewModel();
        // String.valueOf turns a null Editable into the text "null" instead of failing.
        String valueOf = String.valueOf(editable);
        Objects.requireNonNull(viewModel);
        Intrinsics.checkNotNullParameter(valueOf, "<set-?>");
        viewModel.searchQuery = valueOf;
        List<Tag> value = this.fragment.getViewModel().tagsData.getValue();
        // When tagsData holds no list yet, only the add-tag row is refreshed.
        if (value != null) {
            this.fragment.updateTagsList(value);
        }
        this.fragment.updateAddTagRow(String.valueOf(editable));
    }

    @Override // android.text.TextWatcher
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override // android.text.TextWatcher
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}

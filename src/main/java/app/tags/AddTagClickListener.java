/*
 * Adds the text typed in the dialog's search field as a new tag. On click it reads the field and
 * appends new Tag(0, text, true) to a copy of the view model's tagsData list. It then publishes
 * that copy, refreshes the dialog's add-tag row for the same text, and empties the field. The text
 * is captured before the field is cleared, so the later steps still use what the user typed.
 */
package app.tags;

import android.view.View;
import android.widget.EditText;

import app.databinding.TagsBaseBinding;
import app.trim.EditProjectViewModel;
import app.trim.Tag;
import kotlin.collections.CollectionsKt;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class AddTagClickListener implements View.OnClickListener {
    public final AddTagsDialog fragment;

    public AddTagClickListener(AddTagsDialog addTagsDialog) {
        this.fragment = addTagsDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        TagsBaseBinding tagsBaseBinding = this.fragment.viewDataBinding;
        // Throws if the dialog's binding has not been assigned yet, so this listener must only
        // fire after the view is bound.
        if (tagsBaseBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
            throw null;
        }
        EditText editText = tagsBaseBinding.searchField;
        Intrinsics.checkNotNullExpressionValue(editText, "viewDataBinding.searchTagsEt");
        String obj = editText.getText().toString();
        EditProjectViewModel viewModel = this.fragment.getViewModel();
        Objects.requireNonNull(viewModel);
        Intrinsics.checkNotNullParameter(obj, "text");
        List<Tag> value = viewModel.tagsData.getValue();
        // The list is copied rather than changed in place, so tagsData receives a new list object.
        // If tagsData holds no list, null is set back and no tag is added.
        List<Tag> mutableList = value != null ? CollectionsKt.toMutableList(value) : null;
        if (mutableList != null) {
            mutableList.add(new Tag(0, obj, true));
        }
        viewModel.tagsData.setValue(mutableList);
        this.fragment.updateAddTagRow(obj);
        TagsBaseBinding tagsBaseBinding2 = this.fragment.viewDataBinding;
        if (tagsBaseBinding2 != null) {
            tagsBaseBinding2.searchField.setText("");
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
            throw null;
        }
    }
}

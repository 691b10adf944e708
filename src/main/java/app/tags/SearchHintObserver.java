/*
 * Observer that picks the search field hint from each ProjectData it receives. When
 * isTagsCreationAvailable is exactly Boolean.TRUE, the hint invites searching or entering a new
 * tag; otherwise it only mentions searching.
 */
package app.tags;

import android.widget.EditText;

import androidx.lifecycle.Observer;

import app.databinding.TagsBaseBinding;
import app.trim.ProjectData;

import com.melvofen.android.R;

import kotlin.jvm.internal.Intrinsics;

public final class SearchHintObserver<T> implements Observer {
    public final AddTagsDialog fragment;

    public SearchHintObserver(AddTagsDialog addTagsDialog) {
        this.fragment = addTagsDialog;
    }

    @Override // androidx.lifecycle.Observer
    public void onChanged(Object obj) {
        // areEqual treats null and false alike, so a missing flag yields the search-only hint.
        boolean areEqual = Intrinsics.areEqual(((ProjectData) obj).isTagsCreationAvailable, Boolean.TRUE);
        AddTagsDialog addTagsDialog = this.fragment;
        TagsBaseBinding tagsBaseBinding = addTagsDialog.viewDataBinding;
        // Throws if the dialog's binding is not assigned yet, so the observer must only receive
        // values after the view is bound.
        if (tagsBaseBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
            throw null;
        }
        EditText editText = tagsBaseBinding.searchField;
        Intrinsics.checkNotNullExpressionValue(editText, "viewDataBinding.searchTagsEt");
        editText.setHint(areEqual ? addTagsDialog.getString(R.string.search_within_tags_or_enter_new_tag)
                : addTagsDialog.getString(R.string.search_within_tags));
    }
}

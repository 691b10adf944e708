/*
 * Redraws both of the dialog's lists each time a new tag list arrives. The full list goes to
 * updateTagsList. The checked tags are then gathered in order into a new list, which becomes the
 * selected adapter's tags. DiffUtil compares that list with the adapter's displayedTags, so only
 * changed rows are updated. Last, the selected-tags view is shown when at least one tag is
 * checked.
 */
package app.tags;

import android.view.View;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DiffUtil;

import app.databinding.TagsBaseBinding;
import app.share.UserDiffCallback;
import app.trim.Tag;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class SelectedTagsObserver<T> implements Observer {
    public final AddTagsDialog fragment;

    public SelectedTagsObserver(AddTagsDialog addTagsDialog) {
        this.fragment = addTagsDialog;
    }

    @Override // androidx.lifecycle.Observer
    public void onChanged(Object obj) {
        List list = (List) obj;
        AddTagsDialog addTagsDialog = this.fragment;
        Intrinsics.checkNotNullExpressionValue(list, "tagsList");
        addTagsDialog.updateTagsList(list);
        AddTagsDialog addTagsDialog2 = this.fragment;
        Objects.requireNonNull(addTagsDialog2);
        // Example: for tags a (checked), b and c (checked), the selected list is [a, c], keeping
        // the input order.
        ArrayList arrayList = new ArrayList();
        for (Object t : list) {
            if (((Tag) t).isChecked) {
                arrayList.add(t);
            }
        }
        SelectedTagAdapter selectedTagAdapter = addTagsDialog2.getSelectedTagsAdapter();
        Objects.requireNonNull(selectedTagAdapter);
        Intrinsics.checkNotNullParameter(arrayList, "tagsList");
        selectedTagAdapter.tags = arrayList;
        // The diff must be computed before displayedTags is overwritten, since it needs the
        // previous list as its old side. Dispatching afterwards applies the resulting inserts,
        // removals and moves to the adapter.
        DiffUtil.DiffResult calculateDiff = DiffUtil.calculateDiff(new UserDiffCallback(selectedTagAdapter.displayedTags, arrayList, 4));
        selectedTagAdapter.displayedTags = selectedTagAdapter.tags;
        calculateDiff.dispatchUpdatesTo(selectedTagAdapter);
        TagsBaseBinding tagsBaseBinding = addTagsDialog2.viewDataBinding;
        if (tagsBaseBinding != null) {
            View recyclerView = tagsBaseBinding.selectedTagsList;
            Intrinsics.checkNotNullExpressionValue(recyclerView, "viewDataBinding.selectedTagsRv");
            // This list is hidden whenever no tag is checked.
            recyclerView.setVisibility(true ^ arrayList.isEmpty() ? View.VISIBLE : View.GONE);
            return;
        }
        // Reached only when the binding is not assigned yet, so this observer must only receive
        // values after the view is bound.
        Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
        throw null;
    }
}

/*
 * Abstract data-binding base for a searchable list that exposes the search field, toolbar,
 * progress bar, list and empty-state text, and requires subclasses to accept a GroupsViewModel.
 */
package app.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.groups.GroupsViewModel;

public abstract class SearchListBinding extends ViewDataBinding {

    public final EditText searchField;

    public final CancelShareToolbar toolbar;

    public final ProgressBar progressBar;

    public final RecyclerView recyclerView;

    public final TextView emptyText;

    /**
     * Parameters map to fields under other names: library to progressBar, librarySelector to
     * recyclerView and cancelShareToolbar to toolbar. send_last_last_modified_date is not stored.
     */
    public SearchListBinding(Object bindingComponent, View root, int localFieldCount, EditText searchField, TextView send_last_last_modified_date, CancelShareToolbar cancelShareToolbar, ProgressBar library, RecyclerView librarySelector, TextView emptyText) {
        super(bindingComponent, root, localFieldCount);
        this.searchField = searchField;
        this.toolbar = cancelShareToolbar;
        this.progressBar = library;
        this.recyclerView = librarySelector;
        this.emptyText = emptyText;
    }

    public abstract void setViewModel(GroupsViewModel libraryViewModel);
}

/*
 * Adapter observer that asks an MCRecyclerView to refresh its empty state whenever items are
 * reset, inserted or removed.
 */
package app.capture3;

import androidx.recyclerview.widget.RecyclerView;

import com.melvofen.android.capture.mc.MCRecyclerView;

public final class RecyclerRefreshObserver extends RecyclerView.AdapterDataObserver {
    public final MCRecyclerView recyclerView;

    public RecyclerRefreshObserver(MCRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Item changes and moves are not overridden, so they keep the base class's no-op behavior and
     * trigger no refresh.
     */
    @Override // androidx.recyclerview.widget.RecyclerView.AdapterDataObserver
    public void onChanged() {
        this.recyclerView.updateEmptyState();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.AdapterDataObserver
    public void onItemRangeInserted(int start, int count) {
        this.recyclerView.updateEmptyState();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.AdapterDataObserver
    public void onItemRangeRemoved(int start, int count) {
        this.recyclerView.updateEmptyState();
    }
}

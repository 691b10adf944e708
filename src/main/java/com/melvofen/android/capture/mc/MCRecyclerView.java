/*
 * A RecyclerView that trades places with a separate intro view depending on whether its adapter
 * has items. setAdapter moves one shared data observer from the old adapter to the new one. Both
 * setAdapter and setIntroView recompute which of the two views is shown, so they may be called in
 * either order.
 */
package com.melvofen.android.capture.mc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.capture3.RecyclerRefreshObserver;

import kotlin.jvm.internal.Intrinsics;

public final class MCRecyclerView extends RecyclerView {
    public static final int DEFAULT_STATE = View.VISIBLE;
    public View introView;

    public MCRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(attrs, "attrs");
    }

    // Shows the intro view instead of the list while the adapter has no items.
    public final void updateEmptyState() {
        // Does nothing until both an intro view and an adapter are set. When the adapter is empty
        // the intro is shown and the list is GONE; otherwise the reverse.
        if (introView != null && getAdapter() != null) {
            Adapter adapter = getAdapter();
            Intrinsics.checkNotNull(adapter);

            boolean adapterEmpty = adapter.getItemCount() == 0;
            View view = introView;
            Intrinsics.checkNotNull(view);

            view.setVisibility(adapterEmpty ? View.VISIBLE : View.GONE);
            setVisibility(adapterEmpty ? View.GONE : DEFAULT_STATE);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        RecyclerRefreshObserver observer;
        Adapter current;
        current = this.getAdapter();
        // The observer is detached from the old adapter first, so that adapter stops notifying it
        // after the swap.
        if (current != null) {
            observer = emptyObserver;
            current.unregisterAdapterDataObserver(observer);
        }

        super.setAdapter(adapter);
        current = this.getAdapter();
        if (current != null) {
            observer = emptyObserver;
            current.registerAdapterDataObserver(observer);
        }

        // Runs even when the new adapter is null, in which case visibility is left unchanged.
        updateEmptyState();
    }

    public final void setIntroView(View introView) {
        Intrinsics.checkNotNullParameter(introView, "introView");
        this.introView = introView;
        updateEmptyState();
    }

    public final RecyclerRefreshObserver emptyObserver = new RecyclerRefreshObserver(this);
}

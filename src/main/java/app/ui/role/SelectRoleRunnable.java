/*
 * Runnable that scrolls a SelectRoleFragment's scroll view all the way in one direction using
 * fullScroll.
 */
package app.ui.role;

import app.databinding.ScrollableListBinding;

import com.melvofen.android.role.SelectRoleFragment;

import kotlin.jvm.internal.Intrinsics;

public final class SelectRoleRunnable implements Runnable {
    public final SelectRoleFragment fragment;

    @Override // java.lang.Runnable
    public final void run() {
        ScrollableListBinding scrollableListBinding = this.fragment.binding;
        // Throws if the fragment's binding is null, so the runnable must run only while the
        // binding is set.
        Intrinsics.checkNotNull(scrollableListBinding);
        scrollableListBinding.scrollView.fullScroll(130);
    }

    public SelectRoleRunnable(SelectRoleFragment selectRoleFragment) {
        this.fragment = selectRoleFragment;
    }
}

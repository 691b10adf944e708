/*
 * Observer that shows the fragment's sharing progress loader for a true value and hides it for
 * false.
 */
package app.share;

import android.view.View;

import androidx.lifecycle.Observer;

import app.databinding.ShareEmailBinding;

public final class ProgressObserver implements Observer<Boolean> {
    public final DirectShareFragment fragment;

    @Override
    public final void onChanged(Boolean bool) {
        // The binding is read again on every change, so it must exist whenever this observer is
        // notified.
        ShareEmailBinding binding = this.fragment.getBinding();
        View progressBar = binding.progressSharingLoader;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(progressBar, "viewDataBinding.progressSharingLoader");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(bool, "it");
        // A hidden loader takes no layout space.
        progressBar.setVisibility(bool.booleanValue() ? View.VISIBLE : View.GONE);
    }

    public ProgressObserver(DirectShareFragment fragment2) {
        this.fragment = fragment2;
    }
}

package app.share;

import android.view.View;

import androidx.lifecycle.Observer;

import app.databinding.ShareEmailBinding;

/**
 * Shows the sharing loader while progress is true and hides it otherwise.
 */
public final class ProgressObserver implements Observer<Boolean> {
    public final DirectShareFragment fragment;

    @Override
    public final void onChanged(Boolean bool) {
        ShareEmailBinding binding = this.fragment.getBinding();
        View progressBar = binding.progressSharingLoader;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(progressBar, "viewDataBinding.progressSharingLoader");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(bool, "it");
        // 0 is View.VISIBLE and 8 is View.GONE, so a hidden loader takes no layout space.
        progressBar.setVisibility(bool.booleanValue() ? 0 : 8);
    }

    public ProgressObserver(DirectShareFragment fragment2) {
        this.fragment = fragment2;
    }
}

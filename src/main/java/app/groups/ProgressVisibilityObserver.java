/*
 * Shows the fragment's progress bar while the observed Boolean is true and removes it from the
 * layout while it is false.
 */
package app.groups;

import android.view.View;

import androidx.lifecycle.Observer;

import app.databinding.SearchListBinding;

import kotlin.jvm.internal.Intrinsics;

public final class ProgressVisibilityObserver implements Observer {
    public final ShareGroupFragment fragment;

    public ProgressVisibilityObserver(ShareGroupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object obj) {
        Boolean bool = (Boolean) obj;
        // viewDataBinding is late-initialized; reading it before it is set throws
        // UninitializedPropertyAccessException, so this must not fire before the binding exists.
        SearchListBinding fragmentShareGroupBinding = this.fragment.viewDataBinding;
        if (fragmentShareGroupBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
            throw null;
        }
        View progressBar = fragmentShareGroupBinding.progressBar;
        Intrinsics.checkNotNullExpressionValue(progressBar, "viewDataBinding.progressSharingLoader");
        // A null value throws here instead of hiding the bar.
        Intrinsics.checkNotNullExpressionValue(bool, "it");
        // A hidden loader takes no space.
        progressBar.setVisibility(bool.booleanValue() ? View.VISIBLE : View.GONE);
    }
}

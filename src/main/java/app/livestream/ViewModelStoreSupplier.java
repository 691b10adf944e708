/*
 * Hands the fragment to ViewModelStoreProvider.obtainViewModelStore and returns the resulting
 * store, where LivestreamWarningFragment's lazy PanelViewModel is kept and looked up.
 */
package app.livestream;

import androidx.fragment.app.Fragment;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import app.capture3.ViewModelStoreProvider;

public final class ViewModelStoreSupplier extends Lambda implements Function0 {
    public final Fragment fragment;

    public ViewModelStoreSupplier(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public Object invoke() {
        return ViewModelStoreProvider.obtainViewModelStore(this.fragment, "requireActivity()", "requireActivity().viewModelStore");
    }
}

/*
 * Hands the fragment to ViewModelFactoryProvider.obtainViewModelFactory and returns the factory it
 * yields, which LivestreamWarningFragment's lazy PanelViewModel uses when it first builds the
 * model.
 */
package app.livestream;

import androidx.fragment.app.Fragment;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import app.capture3.ViewModelFactoryProvider;

public final class ViewModelFactorySupplier extends Lambda implements Function0 {
    public final Fragment fragment;

    public ViewModelFactorySupplier(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public Object invoke() {
        return ViewModelFactoryProvider.obtainViewModelFactory(this.fragment, "requireActivity()", "requireActivity().defaultViewModelProviderFactory");
    }
}

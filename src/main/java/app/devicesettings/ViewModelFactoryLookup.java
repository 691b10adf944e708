/*
 * Supplies the view model factory for createViewModelLazy by deferring to ViewModelFactoryProvider
 * with the held fragment; the lazy calls it only when the view model is first read.
 */
package app.devicesettings;

import androidx.fragment.app.Fragment;

import app.capture3.ViewModelFactoryProvider;

public final class ViewModelFactoryLookup
        extends kotlin.jvm.internal.Lambda
        implements kotlin.jvm.functions.Function0 {
    public final Fragment fragment;

    public ViewModelFactoryLookup(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public Object invoke() {
        return ViewModelFactoryProvider.obtainViewModelFactory(this.fragment, "requireActivity()", "requireActivity().defaultViewModelProviderFactory");
    }
}

/*
 * Function0 for a view-model lazy. It keeps only the fragment and asks ViewModelFactoryProvider
 * for the factory when invoked, so it can be created during field initialisation.
 */
package app.trim;

import androidx.fragment.app.Fragment;

import app.capture3.ViewModelFactoryProvider;

public final class FragmentViewModelFactoryProvider extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final Fragment fragment;

    public FragmentViewModelFactoryProvider(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public Object invoke() {
        return ViewModelFactoryProvider.obtainViewModelFactory(this.fragment, "requireActivity()", "requireActivity().defaultViewModelProviderFactory");
    }
}

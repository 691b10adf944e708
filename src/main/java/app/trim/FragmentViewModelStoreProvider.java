package app.trim;

import androidx.fragment.app.Fragment;

import app.capture3.ViewModelStoreProvider;

/**
 * Function0 for a view-model lazy. It keeps only the fragment and fetches the ViewModelStore
 * through ViewModelStoreProvider when invoked, so it is safe to build in a field initialiser.
 */
public final class FragmentViewModelStoreProvider extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final Fragment fragment;

    public FragmentViewModelStoreProvider(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public Object invoke() {
        return ViewModelStoreProvider.obtainViewModelStore(this.fragment, "requireActivity()", "requireActivity().viewModelStore");
    }
}

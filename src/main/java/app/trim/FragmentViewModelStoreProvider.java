package app.trim;

import androidx.fragment.app.Fragment;

import app.capture3.ViewModelStoreProvider;

/**
 * Store supplier for the lazy view model; it is called only when viewModel is first read.
 */
public final class FragmentViewModelStoreProvider extends i9.h_2 implements h9.a_2 {
    public final Fragment fragment;

    public FragmentViewModelStoreProvider(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public Object d() {
        return ViewModelStoreProvider.obtainViewModelStore(this.fragment, "requireActivity()", "requireActivity().viewModelStore");
    }
}

/*
 * Supplies the view model store for createViewModelLazy by passing the held fragment and two
 * message strings to ViewModelStoreProvider.obtainViewModelStore.
 */
package app.devicesettings;

import androidx.fragment.app.Fragment;

import app.capture3.ViewModelStoreProvider;

public final class ViewModelStoreLookup
        extends kotlin.jvm.internal.Lambda
        implements kotlin.jvm.functions.Function0 {
    public final Fragment fragment;

    public ViewModelStoreLookup(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public Object invoke() {
        return ViewModelStoreProvider.obtainViewModelStore(this.fragment, "requireActivity()", "requireActivity().viewModelStore");
    }
}

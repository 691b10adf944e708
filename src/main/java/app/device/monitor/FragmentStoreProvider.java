/*
 * Supplies the ViewModelStore for RobotListFragment's view-model lazy by passing the held fragment
 * and two label strings to ViewModelStoreProvider.obtainViewModelStore.
 */
package app.device.monitor;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelStore;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import app.capture3.ViewModelStoreProvider;

public final class FragmentStoreProvider extends Lambda<ViewModelStore> implements Function0<ViewModelStore> {
    public final Fragment fragment;

    @Override
    public ViewModelStore invoke() {
        return ViewModelStoreProvider.obtainViewModelStore(this.fragment, "requireActivity()", "requireActivity().viewModelStore");
    }

    public FragmentStoreProvider(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }
}

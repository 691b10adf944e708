/*
 * Supplies a ViewModelProvider.Factory on demand by passing the held fragment and two label
 * strings to ViewModelFactoryProvider.obtainViewModelFactory; RobotListFragment hands it to its
 * view-model lazy.
 */
package app.device.monitor;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import app.capture3.ViewModelFactoryProvider;

public final class FragmentFactoryProvider extends Lambda<ViewModelProvider.Factory> implements Function0<ViewModelProvider.Factory> {
    public final Fragment fragment;

    @Override
    public ViewModelProvider.Factory invoke() {
        return ViewModelFactoryProvider.obtainViewModelFactory(this.fragment, "requireActivity()", "requireActivity().defaultViewModelProviderFactory");
    }

    public FragmentFactoryProvider(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }
}

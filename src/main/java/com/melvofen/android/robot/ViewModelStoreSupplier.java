/*
 * Supplies the ViewModelStore for BatterySavingFragment's lazy view model by passing the stored
 * fragment and two expression labels to ViewModelStoreProvider.obtainViewModelStore each time
 * invoke() runs.
 */
package com.melvofen.android.robot;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelStore;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import app.capture3.ViewModelStoreProvider;

public final class ViewModelStoreSupplier extends Lambda<ViewModelStore> implements Function0<ViewModelStore> {
    public final Fragment $this_activityViewModels;

    public ViewModelStoreSupplier(Fragment fragment) {
        super(0);
        this.$this_activityViewModels = fragment;
    }

    @Override
    public ViewModelStore invoke() {
        return ViewModelStoreProvider.obtainViewModelStore(this.$this_activityViewModels, "requireActivity()", "requireActivity().viewModelStore");
    }
}

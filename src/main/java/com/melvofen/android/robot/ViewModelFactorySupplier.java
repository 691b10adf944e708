/*
 * Supplies the ViewModelProvider.Factory for BatterySavingFragment's lazy view model by passing
 * the stored fragment and two expression labels to ViewModelFactoryProvider.obtainViewModelFactory
 * each time invoke() runs.
 */
package com.melvofen.android.robot;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import app.capture3.ViewModelFactoryProvider;

public final class ViewModelFactorySupplier extends Lambda<ViewModelProvider.Factory> implements Function0<ViewModelProvider.Factory> {
    public final Fragment $this_activityViewModels;

    public ViewModelFactorySupplier(Fragment fragment) {
        super(0);
        this.$this_activityViewModels = fragment;
    }

    @Override
    public ViewModelProvider.Factory invoke() {
        return ViewModelFactoryProvider.obtainViewModelFactory(this.$this_activityViewModels, "requireActivity()", "requireActivity().defaultViewModelProviderFactory");
    }
}

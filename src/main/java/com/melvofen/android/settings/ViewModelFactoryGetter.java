/*
 * A no-argument Kotlin function object bound to one fragment; each invoke asks
 * ViewModelFactoryProvider for that fragment's view model factory.
 * MelvofenLinkConfigurationFragment passes it to createViewModelLazy, which calls it when the view
 * model is first needed.
 */
package com.melvofen.android.settings;

import androidx.fragment.app.Fragment;

import kotlin.jvm.internal.Lambda;

import app.capture3.ViewModelFactoryProvider;

public final class ViewModelFactoryGetter
extends Lambda
implements kotlin.jvm.functions.Function0 {
    public final Fragment $this_viewModels;

    @Override
    public Object invoke() {
        return ViewModelFactoryProvider.obtainViewModelFactory(this.$this_viewModels, "requireActivity()", "requireActivity().defaultViewModelProviderFactory");
    }

    public ViewModelFactoryGetter(Fragment quests) {
        super(0);
        this.$this_viewModels = quests;
    }
}

package com.melvofen.android.settings;

import androidx.fragment.app.Fragment;

import app.collections.h_2;

import app.capture3.ViewModelFactoryProvider;

/**
 * Supplies the view model factory for the wrapped fragment through ViewModelFactoryProvider. It is
 * paired with ViewModelStoreGetter for the same lazy view model.
 */
public final class ViewModelFactoryGetter
extends h_2
implements h9.a_2 {
    public final Fragment $this_viewModels;

    @Override
    public Object d() {
        return ViewModelFactoryProvider.obtainViewModelFactory(this.$this_viewModels, "requireActivity()", "requireActivity().defaultViewModelProviderFactory");
    }

    public ViewModelFactoryGetter(Fragment quests) {
        super(0);
        this.$this_viewModels = quests;
    }
}

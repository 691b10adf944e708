package com.melvofen.android.settings;

import androidx.fragment.app.Fragment;

import app.collections.h_2;

import app.capture3.ViewModelStoreProvider;

/**
 * Supplies the view model store for the wrapped fragment through ViewModelStoreProvider. It is
 * evaluated when the lazy view model is first read.
 */
public final class ViewModelStoreGetter
extends h_2
implements h9.a_2 {
    public final Fragment $this_viewModels;

    @Override
    public Object d() {
        return ViewModelStoreProvider.obtainViewModelStore(this.$this_viewModels, "requireActivity()", "requireActivity().viewModelStore");
    }

    public ViewModelStoreGetter(Fragment quests) {
        super(0);
        this.$this_viewModels = quests;
    }
}

/*
 * A no-argument Kotlin function object bound to one fragment; each invoke asks
 * ViewModelStoreProvider for that fragment's view model store. createViewModelLazy in
 * MelvofenLinkConfigurationFragment calls it to find where the view model is kept.
 */
package com.melvofen.android.settings;

import androidx.fragment.app.Fragment;

import kotlin.jvm.internal.Lambda;

import app.capture3.ViewModelStoreProvider;

public final class ViewModelStoreGetter
extends Lambda
implements kotlin.jvm.functions.Function0 {
    public final Fragment $this_viewModels;

    @Override
    public Object invoke() {
        return ViewModelStoreProvider.obtainViewModelStore(this.$this_viewModels, "requireActivity()", "requireActivity().viewModelStore");
    }

    public ViewModelStoreGetter(Fragment quests) {
        super(0);
        this.$this_viewModels = quests;
    }
}

/*
 * A zero-argument Kotlin function that returns, when invoked, what ViewModelStoreProvider gives
 * for the held fragment. WhatsNewFragment uses it as the store source for its lazy view model.
 */
package com.melvofen.android.whats_new;

import androidx.fragment.app.Fragment;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import app.capture3.ViewModelStoreProvider;

public final class ViewModelStoreSupplier extends Lambda implements Function0 {
    public final Fragment fragment;

    @Override
    public Object invoke() {
        return ViewModelStoreProvider.obtainViewModelStore(fragment, "requireActivity()", "requireActivity().viewModelStore");
    }

    public ViewModelStoreSupplier(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }
}

/*
 * A zero-argument Kotlin function that returns, when invoked, what ViewModelFactoryProvider gives
 * for the held fragment. WhatsNewFragment passes it as the factory source for its lazy view model,
 * so it runs only on first access.
 */
package com.melvofen.android.whats_new;

import androidx.fragment.app.Fragment;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import app.capture3.ViewModelFactoryProvider;

public final class ViewModelFactorySupplier extends Lambda implements Function0 {
    public final Fragment fragment;

    @Override
    public Object invoke() {
        return ViewModelFactoryProvider.obtainViewModelFactory(fragment, "requireActivity()", "requireActivity().defaultViewModelProviderFactory");
    }

    public ViewModelFactorySupplier(Fragment fragment) {
        // Arity 0 matches Function0.
        super(0);
        this.fragment = fragment;
    }
}

/*
 * Zero-argument function that SelectRoleFragment passes to createViewModelLazy; each invoke
 * returns the ViewModel factory that ViewModelFactoryProvider resolves for the stored fragment.
 */
package com.melvofen.android.role;

import androidx.fragment.app.Fragment;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

import app.capture3.ViewModelFactoryProvider;

public final class FragmentViewModelFactoryProvider extends Lambda implements Function0 {
    public final Fragment fragment;

    public FragmentViewModelFactoryProvider(Fragment fragment) {
        // The 0 given to the Kotlin Lambda base is the function's arity, matching Function0.
        super(0);
        this.fragment = fragment;
    }

    @Override
    public Object invoke() {
        return ViewModelFactoryProvider.obtainViewModelFactory(fragment, "requireActivity()", "requireActivity().defaultViewModelProviderFactory");
    }
}

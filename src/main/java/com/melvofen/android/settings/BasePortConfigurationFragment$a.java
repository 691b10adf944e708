/*
 * Supplies the ViewModelStore for the DeviceViewModel lazy in BasePortConfigurationFragment.
 * invoke() passes the captured fragment and two fixed strings to
 * ViewModelStoreProvider.obtainViewModelStore and returns its result.
 */
package com.melvofen.android.settings;

import androidx.fragment.app.Fragment;

import kotlin.jvm.internal.Lambda;

import app.capture3.ViewModelStoreProvider;

import kotlin.jvm.functions.Function0;

public final class BasePortConfigurationFragment$a extends Lambda implements Function0 {

    public final Fragment fragment;

    
    @Override
    public Object invoke() {
        return ViewModelStoreProvider.obtainViewModelStore(this.fragment, "requireActivity()", "requireActivity().viewModelStore");
    }


    public BasePortConfigurationFragment$a(Fragment fragment) {
        // An arity of 0 matches Function0's invoke, which takes no arguments.
        super(0);
        this.fragment = fragment;
    }
}

/*
 * Supplies the ViewModel factory for the DeviceViewModel lazy in BluetoothNameSettingsFragment.
 * invoke() passes the captured fragment and two fixed strings to
 * ViewModelFactoryProvider.obtainViewModelFactory and returns its result.
 */
package com.melvofen.android.settings;

import androidx.fragment.app.Fragment;

import kotlin.jvm.internal.Lambda;

import app.capture3.ViewModelFactoryProvider;

import kotlin.jvm.functions.Function0;

public final class BluetoothNameSettingsFragment$b extends Lambda implements Function0 {

    public final Fragment fragment;

    
    @Override
    public Object invoke() {
        return ViewModelFactoryProvider.obtainViewModelFactory(this.fragment, "requireActivity()", "requireActivity().defaultViewModelProviderFactory");
    }


    public BluetoothNameSettingsFragment$b(Fragment fragment) {
        // An arity of 0 matches Function0's invoke, which takes no arguments.
        super(0);
        this.fragment = fragment;
    }
}

package com.melvofen.android.ui.activity;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.j0_2;

import h9.a_2;

import app.collections.h_2;

/**
 * Returns the activity's view model store when called; MainActivity's tab view model is kept
 * there.
 */
public final class ViewModelStoreGetter extends h_2 implements a_2 {
    public final ComponentActivity $activity;

    public ViewModelStoreGetter(ComponentActivity componentActivity) {
        super(0);
        this.$activity = componentActivity;
    }

    @Override
    public Object d() {
        j0_2 viewModelStore = this.$activity.getViewModelStore();
        return viewModelStore;
    }
}

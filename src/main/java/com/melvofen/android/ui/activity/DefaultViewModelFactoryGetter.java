package com.melvofen.android.ui.activity;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.f0_2;

import h9.a_2;

import app.collections.h_2;

/**
 * Returns the activity's default view model factory when called; MainActivity's view model is
 * built with it.
 */
public final class DefaultViewModelFactoryGetter extends h_2 implements a_2 {
    public final ComponentActivity $activity;

    public DefaultViewModelFactoryGetter(ComponentActivity componentActivity) {
        super(0);
        this.$activity = componentActivity;
    }

    @Override
    public Object d() {
        f0_2 defaultViewModelProviderFactory = this.$activity.getDefaultViewModelProviderFactory();
        return defaultViewModelProviderFactory;
    }
}

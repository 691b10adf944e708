/*
 * Supplies the held activity's default ViewModelProvider factory whenever invoke is called with no
 * arguments. MainActivity's ViewModelLazy calls it only when the view model is first created.
 */
package com.melvofen.android.ui.activity;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

public final class DefaultViewModelFactoryGetter extends Lambda implements Function0 {
    public final ComponentActivity $activity;

    public DefaultViewModelFactoryGetter(ComponentActivity componentActivity) {
        super(0);
        this.$activity = componentActivity;
    }

    @Override
    public Object invoke() {
        ViewModelProvider.Factory defaultViewModelProviderFactory = this.$activity.getDefaultViewModelProviderFactory();
        return defaultViewModelProviderFactory;
    }
}

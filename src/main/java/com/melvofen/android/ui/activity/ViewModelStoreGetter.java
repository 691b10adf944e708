/*
 * Supplies the held activity's ViewModelStore whenever invoke is called with no arguments.
 * MainActivity hands it to ViewModelLazy, which reads the store on first access rather than when
 * the activity is constructed.
 */
package com.melvofen.android.ui.activity;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelStore;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

public final class ViewModelStoreGetter extends Lambda implements Function0 {
    public final ComponentActivity $activity;

    public ViewModelStoreGetter(ComponentActivity componentActivity) {
        super(0);
        this.$activity = componentActivity;
    }

    @Override
    public Object invoke() {
        ViewModelStore viewModelStore = this.$activity.getViewModelStore();
        return viewModelStore;
    }
}

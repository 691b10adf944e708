/*
 * Finds a view model store lazily. Each invoke calls the wrapped producer and returns the store of
 * the owner it yields. DectSettingFragment wraps a FragmentOwnerProvider here, so the store is
 * that fragment's own.
 */
package com.melvofen.android.dect;

import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ViewModelStoreProvider extends Lambda<ViewModelStore> implements Function0<ViewModelStore> {
    public final Function0 $ownerProducer;

    public ViewModelStoreProvider(Function0 function0) {
        super(0);
        this.$ownerProducer = function0;
    }

    @Override
    public ViewModelStore invoke() {
        // The producer's result is cast to ViewModelStoreOwner, so it must return an owner, such
        // as a fragment.
        ViewModelStore viewModelStore = ((ViewModelStoreOwner) this.$ownerProducer.invoke()).getViewModelStore();
        return viewModelStore;
    }
}

/*
 * Returns the fragment it was given each time it is invoked, acting as the owner producer that
 * ViewModelStoreProvider reads a store from.
 */
package com.melvofen.android.dect;

import androidx.fragment.app.Fragment;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class FragmentOwnerProvider extends Lambda<Fragment> implements Function0<Fragment> {
    public final Fragment $this_viewModels;

    public FragmentOwnerProvider(Fragment fragment) {
        super(0);
        this.$this_viewModels = fragment;
    }

    @Override
    public Fragment invoke() {
        return this.$this_viewModels;
    }
}

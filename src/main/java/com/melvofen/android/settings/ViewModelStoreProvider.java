/*
 * Returns the ViewModelStore of the fragment's activity on each call, so view models created
 * through it are activity-scoped. requireActivity throws if the fragment is not attached.
 */
package com.melvofen.android.settings;

import androidx.fragment.app.Fragment;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ViewModelStoreProvider extends Lambda implements Function0 {
   public final Fragment fragment;

   @Override
   public Object invoke() {
      return this.fragment.requireActivity().getViewModelStore();
   }

   public ViewModelStoreProvider(Fragment fragment) {
      super(0);
      this.fragment = fragment;
   }
}

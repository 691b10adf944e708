package com.melvofen.android.settings;

import androidx.fragment.app.Fragment;

import functions.NoArgFunction;
import runtime.FunctionBase;
import viewmodel.ViewModelStoreLookup;

/**
 * Supplies the ViewModelStore for the lazy view model on demand. Super(0) matches invoke taking no
 * arguments.
 */
public final class ViewModelStoreProvider extends FunctionBase implements NoArgFunction {
   public final Fragment fragment;

   @Override
   public Object invoke() {
      return ViewModelStoreLookup.obtainViewModelStore(this.fragment, "requireActivity()", "requireActivity().viewModelStore");
   }

   public ViewModelStoreProvider(Fragment fragment) {
      super(0);
      this.fragment = fragment;
   }
}

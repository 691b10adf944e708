/*
 * When invoked, supplies the ViewModel factory for the held fragment by passing it and two label
 * strings to ViewModelFactoryProvider.obtainViewModelFactory. AdvancedSettingsFragment gives it to
 * createViewModelLazy as the factory producer.
 */
package com.melvofen.android.settings;

import androidx.fragment.app.Fragment;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import app.capture3.ViewModelFactoryProvider;

public final class DefaultViewModelFactoryProvider extends Lambda implements Function0 {
   public final Fragment fragment;

   @Override
   public Object invoke() {
      return ViewModelFactoryProvider.obtainViewModelFactory(this.fragment, "requireActivity()", "requireActivity().defaultViewModelProviderFactory");
   }

   public DefaultViewModelFactoryProvider(Fragment fragment) {
      super(0);
      this.fragment = fragment;
   }
}

/*
 * Zero-argument Kotlin function that supplies the ViewModelStore for RobotSettingsFragment's lazy
 * RobotViewModel by calling ViewModelStoreProvider.obtainViewModelStore with the fragment and two
 * fixed strings.
 */
package com.melvofen.android.robot;

import androidx.fragment.app.Fragment;

import app.capture3.ViewModelStoreProvider;

import kotlin.jvm.internal.Lambda;

import kotlin.jvm.functions.Function0;

public final class RobotSettingsFragment$ViewModelStoreProvider extends Lambda
  implements Function0
{
  public final Fragment fragment;

  public RobotSettingsFragment$ViewModelStoreProvider(Fragment fragment)
  {super(0);
    this.fragment = fragment;

  }

  @Override
  public Object invoke()
  {
    return ViewModelStoreProvider.obtainViewModelStore(fragment,"requireActivity()","requireActivity().viewModelStore");
  }


}

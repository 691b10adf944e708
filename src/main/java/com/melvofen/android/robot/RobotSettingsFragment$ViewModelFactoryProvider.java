/*
 * Zero-argument Kotlin function that supplies the ViewModel factory for RobotSettingsFragment's
 * lazy RobotViewModel; each invoke calls ViewModelFactoryProvider.obtainViewModelFactory with the
 * fragment and two fixed strings.
 */
package com.melvofen.android.robot;

import androidx.fragment.app.Fragment;

import app.capture3.ViewModelFactoryProvider;

import kotlin.jvm.internal.Lambda;

import kotlin.jvm.functions.Function0;

public final class RobotSettingsFragment$ViewModelFactoryProvider extends Lambda
  implements Function0
{
  public final Fragment fragment;

  public RobotSettingsFragment$ViewModelFactoryProvider(Fragment fragment)
  {super(0);
    this.fragment = fragment;

  }

  @Override
  public Object invoke()
  {
    return ViewModelFactoryProvider.obtainViewModelFactory(fragment,"requireActivity()","requireActivity().defaultViewModelProviderFactory");
  }


}

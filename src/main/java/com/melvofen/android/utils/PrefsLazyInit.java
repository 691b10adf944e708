/*
 * Supplies the default SharedPreferences for the MelvofenCapture instance as the initializer of
 * DevicePrefs' lazy prefs field, so invoke runs once on first access.
 */
package com.melvofen.android.utils;

import androidx.preference.PreferenceManager;
import com.melvofen.android.MelvofenCapture;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class PrefsLazyInit extends Lambda implements Function0 {
   public static final PrefsLazyInit INSTANCE = new PrefsLazyInit();

   public PrefsLazyInit() {
      super(0);
   }

   @Override
   public Object invoke() {
      return PreferenceManager.getDefaultSharedPreferences(MelvofenCapture.getInstance());
   }
}

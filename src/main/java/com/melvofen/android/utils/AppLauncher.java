/*
 * Launches another installed app by package name, or sends the user to its store page when it
 * cannot be launched, using the activity's PackageManager to choose between the two intents.
 * preferences is a lazily built handle to the default SharedPreferences of the MelvofenCapture
 * instance, created by the nested initializer on first access.
 */
package com.melvofen.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.preference.PreferenceManager;

import com.melvofen.android.R;
import com.melvofen.android.MelvofenCapture;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class AppLauncher {

    /**
     * Typed as raw Lazy, so callers cast getValue() to SharedPreferences, and the app instance
     * must exist by the first access.
     */
    public static final Lazy preferences =
            LazyKt.lazy(PreferencesInitializer.INSTANCE);

    public static void openAppOrStore(Activity activity, String packageName) {
        PackageManager pm = activity.getPackageManager();
        if (pm != null) {
            boolean hasApp;

            try {
                pm.getPackageInfo(packageName, 0);

                // An installed package without a launcher entry counts as missing and goes to the
                // store link.
                hasApp = pm.getLaunchIntentForPackage(packageName) != null;

            } catch (PackageManager.NameNotFoundException e) {
                hasApp = false;
            }

            if (hasApp) {
                activity.startActivity(pm.getLaunchIntentForPackage(packageName));
            } else {

                // The package name fills the placeholder of the template string resource.
                String url = activity.getString(R.string.template_market_app_link, packageName);

                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        }

    }

    private static final class PreferencesInitializer extends Lambda implements Function0 {
        public static final AppLauncher.PreferencesInitializer INSTANCE = new AppLauncher.PreferencesInitializer();

        @Override
        public final Object invoke() {
            return PreferenceManager.getDefaultSharedPreferences(MelvofenCapture.getInstance());
        }

        PreferencesInitializer() {
            super(0);
        }
    }
}

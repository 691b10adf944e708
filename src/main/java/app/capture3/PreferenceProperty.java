/*
 * Acts as a Kotlin-style delegated property that stores one value under a fixed key in a per-user
 * SharedPreferences file. The file is opened lazily on the first getValue or setValue. Both
 * methods dispatch on runtime type across Long, String, Integer, Boolean and Float and throw
 * IllegalArgumentException for anything else.
 */
package app.capture3;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.internal.Lambda;

import app.melvofen.packet.MelvofenPacketUtils;

import com.melvofen.android.R;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.functions.Function0;

import java.util.Arrays;

import kotlin.reflect.KProperty;

import kotlin.Lazy;

public final class PreferenceProperty<T> {

    public final Context context;

    public final T defaultValue;

    /**
     * Resolves to the SharedPreferences instance only when first read, so constructing the
     * property does not touch storage.
     */
    public final Lazy preferences$delegate;

    public final String key;

    public final String userSuffix;


    public PreferenceProperty(Context context, String str, T defaultValue, String str2) {
        this.context = context;
        this.key = str;
        this.defaultValue = defaultValue;
        this.userSuffix = str2;
        // Opens the preferences file named after the app and the user suffix on first use.
        final class PreferencesInitializer extends Lambda implements Function0 {
            public PreferencesInitializer() {
                super(0);
            }

            @Override
            public Object invoke() {
                Context context2 = PreferenceProperty.this.context;
                StringBuilder sb = new StringBuilder();
                sb.append(PreferenceProperty.this.context.getString(R.string.app_name_old));
                sb.append("_%s");
                // The file name is the app_name_old string plus "_" plus userSuffix; a null suffix
                // is formatted as the text "null".
                String format = String.format(sb.toString(), Arrays.copyOf(new Object[]{PreferenceProperty.this.userSuffix}, 1));
                Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
                // Mode 0 is Context.MODE_PRIVATE.
                return context2.getSharedPreferences(format, 0);
            }
        }
        preferences$delegate = MelvofenPacketUtils.lazyValue(new PreferencesInitializer());
    }

    /**
     * Dispatch depends on the default's type, not on what is stored. A null default matches no
     * branch and throws, and a stored value of another type makes the SharedPreferences getter
     * throw ClassCastException.
     */
    public final T getValue(Object thisRef, KProperty<?> property) {
        Intrinsics.checkNotNullParameter(property, "property");
        String str = this.key;
        T v = this.defaultValue;
        SharedPreferences sharedPreferences = (SharedPreferences) preferences$delegate.getValue();
        Object valueOf;
        if (v instanceof Long) {
            valueOf = sharedPreferences.getLong(str, ((Number) defaultValue).longValue());
        } else if (v instanceof String) {
            Intrinsics.checkNotNull(sharedPreferences);
            valueOf = sharedPreferences.getString(str, (String) defaultValue);
            // Fails when both the stored string and the default are null.
            Intrinsics.checkNotNull(valueOf);
        } else if (v instanceof Integer) {
            valueOf = sharedPreferences.getInt(str, ((Number) defaultValue).intValue());
        } else if (v instanceof Boolean) {
            valueOf = sharedPreferences.getBoolean(str, (Boolean) defaultValue);
        } else if (!(v instanceof Float)) {
            throw new IllegalArgumentException("This type can't be get from Preferences");
        } else {
            valueOf = sharedPreferences.getFloat(str, ((Number) defaultValue).floatValue());
        }
        return (T) valueOf;
    }

    /**
     * Dispatch depends on the new value's runtime type, so writing an Integer through a property
     * with a Long default stores an int that a later getValue would reject. A null value throws.
     */
    public final void setValue(Object thisRef, KProperty<?> property, T value) {
        Intrinsics.checkNotNullParameter(property, "property");
        String str = this.key;
        SharedPreferences.Editor edit = ((SharedPreferences) preferences$delegate.getValue()).edit();
        if (value instanceof Long) {
            edit = edit.putLong(str, ((Number) value).longValue());
        } else if (value instanceof String) {
            edit = edit.putString(str, (String) value);
        } else if (value instanceof Integer) {
            edit = edit.putInt(str, ((Number) value).intValue());
        } else if (value instanceof Boolean) {
            edit = edit.putBoolean(str, (Boolean) value);
        } else if (!(value instanceof Float)) {
            throw new IllegalArgumentException("This type can not be saved into Preferences");
        } else {
            edit = edit.putFloat(str, ((Number) value).floatValue());
        }
        // apply updates the in-memory preferences at once and writes to disk asynchronously, with
        // no result reported.
        edit.apply();
    }
}

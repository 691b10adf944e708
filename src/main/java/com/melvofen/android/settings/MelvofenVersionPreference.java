/*
 * A settings Preference that passes context and attributes to Preference with a default style
 * attribute and resource of zero, adding nothing else.
 */
package com.melvofen.android.settings;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

import kotlin.jvm.internal.Intrinsics;

public final class MelvofenVersionPreference
extends Preference {
    public MelvofenVersionPreference(Context context2, AttributeSet attrs) {
        super(context2, attrs, 0, 0);
        Intrinsics.checkNotNullParameter(context2, "context");
    }
}

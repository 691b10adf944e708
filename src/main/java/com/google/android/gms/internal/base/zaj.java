package com.google.android.gms.internal.base;

import android.graphics.drawable.Drawable;

import cache.SizedCache;

public final class zaj extends SizedCache<Object, Drawable> {
    public zaj() {
        // Passes 10 to SizedCache as the size of this drawable cache.
        super(10);
    }
}

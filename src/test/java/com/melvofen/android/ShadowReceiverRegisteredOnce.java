package com.melvofen.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Context.registerReceiver as Android's activity manager takes it: a receiver registered again through the same
 * context with an equal filter is not added again ("already registered"), so each broadcast reaches it once.
 * Robolectric adds it each time and delivers a broadcast once per registration; the app's device links register
 * their attach receiver each time an activity starts. Listed in src/test/resources/robolectric.properties.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ShadowReceiverRegisteredOnce extends ShadowContextImpl {
    @RealObject
    private Context real;

    @Implementation
    @Override
    protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        return registered(receiver, filter) ? null : super.registerReceiver(receiver, filter);
    }

    @Implementation
    @Override
    protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return registered(receiver, filter) ? null : super.registerReceiver(receiver, filter, flags);
    }

    private boolean registered(BroadcastReceiver receiver, IntentFilter filter) {
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.broadcastReceiver == receiver && w.context == real && IntentFilter.filterEquals(w.intentFilter, filter)) return true;
        }
        return false;
    }
}

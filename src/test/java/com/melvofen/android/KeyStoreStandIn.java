package com.melvofen.android;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import standin.keystore.AndroidKeyStoreProvider;

/**
 * Robolectric calls this before each test creates the Application (listed in
 * META-INF/services): the device's AndroidKeyStore provider is there before the app reads it.
 */
public final class KeyStoreStandIn implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        AndroidKeyStoreProvider.install();
    }
}

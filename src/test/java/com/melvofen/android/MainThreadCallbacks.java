package com.melvofen.android;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * On a phone Retrofit sees Android (java.vm.name "Dalvik") and delivers the app's callbacks on the
 * main thread; Robolectric runs on a desktop JVM. Retrofit picks its platform once, when its Platform
 * class loads: this loads it as a phone would (listed in META-INF/services), and leaves the property as
 * it was for everything else (OkHttp keeps the JVM's platform).
 */
public final class MainThreadCallbacks implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, MainThreadCallbacks.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }
}

package com.melvofen.android.capture.multitrack;

/**
 * Capture settings shared by the audio sources. autoStartEnabled lets a marker connect or
 * disconnect switch the microphone overwrite of USB channel 0.
 */
public class AppConfig {
    public boolean autoStartEnabled = true;

    public static class Holder {
        public static final AppConfig INSTANCE = new AppConfig();
    }
}

package com.melvofen.android.settings;

/**
 * The two settings sections, BASE and LINK, in declaration order.
 */
public enum SettingsSection {
    BASE,
    LINK;
}

/*
 * Names the five kinds of tab the tab bar can show.
 */
package com.melvofen.android.ui.tabbar;

public enum MelvofenTabBarItemType {
    ITEM_LIBRARY,
    ITEM_ROBOT,
    ITEM_HOME,
    ITEM_SETTINGS,
    ITEM_PROFILE;
}

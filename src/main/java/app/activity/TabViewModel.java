/*
 * ViewModel that keeps MainActivity's tab state across configuration changes: the selected tab,
 * starting at home, and the landscape-setup flag, plus the app's default shared preferences.
 */
package app.activity;

import android.content.SharedPreferences;

import androidx.lifecycle.ViewModel;

import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.ui.tabbar.MelvofenTabBarItemType;

import androidx.preference.PreferenceManager;

public final class TabViewModel extends ViewModel {

    public boolean initialized;
    public final SharedPreferences prefs;
    public MelvofenTabBarItemType currentTab;

    public TabViewModel() {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(MelvofenCapture.getInstance());
        this.currentTab = MelvofenTabBarItemType.ITEM_HOME;
    }
}

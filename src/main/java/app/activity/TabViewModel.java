package app.activity;

import android.content.SharedPreferences;

import androidx.lifecycle.ViewModel;

import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.ui.tabbar.TabBarItemType;

import preference.PreferenceHelper;

/**
 * Starts on the home tab with initialized false. The observers set it back to false to re-run the
 * landscape task.
 */
public final class TabViewModel extends ViewModel {

    public boolean initialized;
    public final SharedPreferences prefs;
    public TabBarItemType currentTab;

    public TabViewModel() {
        this.prefs = PreferenceHelper.getDefaultSharedPreferences(MelvofenCapture.getInstance());
        this.currentTab = TabBarItemType.ITEM_HOME;
    }
}

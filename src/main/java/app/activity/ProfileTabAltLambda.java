package app.activity;

import com.melvofen.android.ui.activity.MainActivity;
import com.melvofen.android.ui.tabbar.TabBarItemType;

/**
 * Same effect as ProfileTabLambda: switches MainActivity to the profile tab.
 */
public final class ProfileTabAltLambda extends i9.h_2 implements h9.a_2 {
    public final MainActivity activity;

    @Override
    public Object d() {
        this.activity.setCurrentTab(TabBarItemType.ITEM_PROFILE);
        return x8.j_2.a;
    }

    public ProfileTabAltLambda(MainActivity activity) {
        super(0);
        this.activity = activity;
    }
}

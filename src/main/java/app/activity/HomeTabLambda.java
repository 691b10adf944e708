package app.activity;

import com.melvofen.android.ui.activity.MainActivity;
import com.melvofen.android.ui.tabbar.TabBarItemType;

/**
 * Switches MainActivity to the home tab when invoked.
 */
public final class HomeTabLambda extends i9.h_2 implements h9.a_2 {
    public final MainActivity activity;

    @Override
    public Object d() {
        this.activity.setCurrentTab(TabBarItemType.ITEM_HOME);
        return x8.j_2.a;
    }

    public HomeTabLambda(MainActivity activity) {
        super(0);
        this.activity = activity;
    }
}

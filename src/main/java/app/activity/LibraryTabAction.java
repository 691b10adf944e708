package app.activity;

import com.melvofen.android.ui.activity.MainActivity;
import com.melvofen.android.ui.tabbar.TabBarItemType;

/**
 * Same effect as LibraryTabLambda: switches MainActivity to the library tab.
 */
public final class LibraryTabAction extends i9.h_2 implements h9.a_2 {
    public final MainActivity activity;

    @Override
    public Object d() {
        this.activity.setCurrentTab(TabBarItemType.ITEM_LIBRARY);
        return x8.j_2.a;
    }

    public LibraryTabAction(MainActivity activity) {
        super(0);
        this.activity = activity;
    }
}

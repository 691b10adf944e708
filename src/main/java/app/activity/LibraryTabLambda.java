package app.activity;

import com.melvofen.android.ui.activity.MainActivity;
import com.melvofen.android.ui.tabbar.TabBarItemType;

/**
 * Switches MainActivity to the library tab when invoked.
 */
public final class LibraryTabLambda extends i9.h_2 implements h9.a_2 {
    public final MainActivity activity;

    @Override
    public Object d() {
        this.activity.setCurrentTab(TabBarItemType.ITEM_LIBRARY);
        return x8.j_2.a;
    }

    public LibraryTabLambda(MainActivity activity) {
        super(0);
        this.activity = activity;
    }
}

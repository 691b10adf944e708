/*
 * Kotlin Function0 bound to one MainActivity; invoking it switches that activity to the home tab
 * and returns Unit. Its body matches HomeTabLambda, so either serves as the callback.
 */
package app.activity;

import com.melvofen.android.ui.activity.MainActivity;
import com.melvofen.android.ui.tabbar.MelvofenTabBarItemType;

public final class HomeTabAltLambda extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final MainActivity activity;

    @Override
    public Object invoke() {
        this.activity.setCurrentTab(MelvofenTabBarItemType.ITEM_HOME);
        return kotlin.Unit.INSTANCE;
    }

    public HomeTabAltLambda(MainActivity activity) {
        super(0);
        this.activity = activity;
    }
}

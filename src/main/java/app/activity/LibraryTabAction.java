/*
 * Kotlin Function0 bound to one MainActivity; invoking it switches that activity to the library
 * tab and returns Unit. Its body matches LibraryTabLambda, so either serves as the callback.
 */
package app.activity;

import com.melvofen.android.ui.activity.MainActivity;
import com.melvofen.android.ui.tabbar.MelvofenTabBarItemType;

public final class LibraryTabAction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final MainActivity activity;

    @Override
    public Object invoke() {
        this.activity.setCurrentTab(MelvofenTabBarItemType.ITEM_LIBRARY);
        return kotlin.Unit.INSTANCE;
    }

    public LibraryTabAction(MainActivity activity) {
        super(0);
        this.activity = activity;
    }
}

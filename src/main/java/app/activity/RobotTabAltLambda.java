/*
 * Kotlin Function0 bound to one MainActivity; invoking it switches that activity to the robot tab
 * and returns Unit. Its body matches RobotTabLambda, so either serves as the callback.
 */
package app.activity;

import com.melvofen.android.ui.activity.MainActivity;
import com.melvofen.android.ui.tabbar.MelvofenTabBarItemType;

public final class RobotTabAltLambda extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final MainActivity activity;

    @Override
    public Object invoke() {
        this.activity.setCurrentTab(MelvofenTabBarItemType.ITEM_ROBOT);
        return kotlin.Unit.INSTANCE;
    }

    public RobotTabAltLambda(MainActivity activity) {
        super(0);
        this.activity = activity;
    }
}

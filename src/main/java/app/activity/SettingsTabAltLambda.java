/*
 * Kotlin Function0 bound to one MainActivity; invoking it switches that activity to the settings
 * tab and returns Unit. Its body matches SettingsTabLambda, so either serves as the callback.
 */
package app.activity;

import com.melvofen.android.ui.activity.MainActivity;
import com.melvofen.android.ui.tabbar.MelvofenTabBarItemType;

public final class SettingsTabAltLambda extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final MainActivity activity;

    @Override
    public Object invoke() {
        this.activity.setCurrentTab(MelvofenTabBarItemType.ITEM_SETTINGS);
        return kotlin.Unit.INSTANCE;
    }

    public SettingsTabAltLambda(MainActivity activity) {
        super(0);
        this.activity = activity;
    }
}

/*
 * Click handler that leaves the capture screen for MainActivity, opened on the library tab.
 */
package capture;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.melvofen.android.capture.ui.CaptureActivity;
import com.melvofen.android.ui.activity.MainActivity;
import com.melvofen.android.ui.tabbar.MelvofenTabBarItemType;

public final class OpenLibraryClickListener implements View.OnClickListener {
    public final CaptureActivity activity;

    public OpenLibraryClickListener(CaptureActivity captureActivity) {
        this.activity = captureActivity;
    }

    @Override
    public final void onClick(View view) {
        Activity activity2 = this.activity;
        MelvofenTabBarItemType tabBarItemType = MelvofenTabBarItemType.ITEM_LIBRARY;
        // With these flags, an existing MainActivity is brought to the front and receives this
        // intent instead of a new instance being stacked.
        Intent intent = new Intent(activity2, MainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_SINGLE_TOP
        intent.addFlags(603979776);
        boolean z = MainActivity.projectsLoaded;
        // The tab is sent as the enum ordinal, so reordering the tab bar item types changes which
        // tab this extra selects.
        intent.putExtra("EXTRA_START_ITEM", tabBarItemType.ordinal());
        activity2.startActivity(intent);
    }
}

/*
 * Receives the Play Core app update info for AboutFragment and sets its update flag and badge from
 * it.
 */
package app.settings;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.tasks.OnSuccessListener;

public final class UpdateInfoListener<ResultT> implements OnSuccessListener {
    public final AboutFragment outer;

    @Override
    public void onSuccess(Object result) {
        // An availability value of 2 turns the badge on, and every other value turns it off.
        if (((AppUpdateInfo) result).updateAvailability() == 2) {
            AboutFragment.access$setHasUpdates$p(this.outer, true);
        } else {
            AboutFragment.access$setHasUpdates$p(this.outer, false);
        }
    }

    public UpdateInfoListener(AboutFragment fragment) {
        this.outer = fragment;
    }
}

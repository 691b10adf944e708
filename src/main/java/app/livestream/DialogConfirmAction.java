package app.livestream;

import androidx.fragment.app.FragmentActivity;

import com.melvofen.android.utils.Logger;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Confirm action for the livestream warning dialog. It logs the click under the warning fragment's
 * tag, then launches the app through the manager with false. The action goes into the dialog's
 * saved state, so the manager and the activity are transient: after a restore they are null and
 * the tap only closes the dialog.
 */
public final class DialogConfirmAction extends Lambda implements Function0 {
    public final transient LiveStreamAppManager manager;
    public final transient FragmentActivity host;

    public DialogConfirmAction(LiveStreamAppManager liveStreamAppManager, FragmentActivity host) {
        super(0);
        this.manager = liveStreamAppManager;
        this.host = host;
    }

    @Override
    public Object invoke() {
        if (this.manager == null || this.host == null) {
            return Unit.INSTANCE;
        }
        LivestreamWarningFragment companion = LivestreamWarningFragment.Companion;
        String tag = LivestreamWarningFragment.TAG;
        Logger.log(3, LivestreamWarningFragment.TAG, "on dialog click");
        this.manager.startLaunchingApp(this.host, false);

        return Unit.INSTANCE;
    }
}

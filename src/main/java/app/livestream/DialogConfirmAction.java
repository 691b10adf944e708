package app.livestream;

import androidx.fragment.app.FragmentActivity;

import com.melvofen.android.utils.Logger;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Confirm action for the livestream warning dialog. It logs the click under the warning fragment's
 * tag, then launches the app through the manager with false.
 */
public final class DialogConfirmAction extends Lambda implements Function0 {
    public final LiveStreamAppManager manager;
    public final FragmentActivity host;

    public DialogConfirmAction(LiveStreamAppManager liveStreamAppManager, FragmentActivity host) {
        super(0);
        this.manager = liveStreamAppManager;
        this.host = host;
    }

    @Override
    public Object invoke() {
        LivestreamWarningFragment companion = LivestreamWarningFragment.Companion;
        String tag = LivestreamWarningFragment.TAG;
        Logger.log(3, LivestreamWarningFragment.TAG, "on dialog click");
        this.manager.startLaunchingApp(this.host, false);

        return Unit.INSTANCE;
    }
}

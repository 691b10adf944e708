package app.home;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;
import androidx.preference.PreferenceManager;

import app.devicestate.BaseInfo;
import app.devicestate.DeviceStateStore;
import app.devicestate.MarkerInfo;
import app.devicestate.MelvofenLinkInfo;
import app.melvofen.packet.MelvofenPacketUtils;

import com.melvofen.android.R;
import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.utils.VideoCallApp;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.List;

public final class PanelViewModel extends ViewModel {

    public final LiveData<BaseInfo> robotStatus;
    public final LiveData<List<MarkerInfo>> robotList;
    public final LiveData<MelvofenLinkInfo> panelState;
    public boolean pendingFirstClick;
    public final LiveData<Boolean> robotOnline;
    public final MutableLiveData<VideoCallApp> messages = new MutableLiveData<>(null);
    /**
     * Resolved on the first getPreferences() call, then reused for the life of this view model.
     */
    public final Lazy prefs = MelvofenPacketUtils.lazyValue(PreferencesProvider.INSTANCE);
    public boolean warnShown;

    public final boolean hasSeenLivestreamWarn(Context ctx) {
        // A missing key reads as false, so the warning counts as not yet seen.
        return getPreferences().getBoolean(ctx.getString(R.string.not_show_livestream_warn_key), false);
    }

    public final SharedPreferences getPreferences() {
        return (SharedPreferences) this.prefs.getValue();
    }

    /**
     * Maps each status to its powerAdapterConnected value. This is the only source of robotOnline.
     */
    public static final class ToStateMapper<I, O> implements Function {
        public static final ToStateMapper INSTANCE = new ToStateMapper<>();

        @Override
        public final Object apply(Object obj) {
            return ((BaseInfo) obj).powerAdapterConnected;
        }
    }

    public PanelViewModel() {
        DeviceStateStore deviceStore = DeviceStateStore.EMPTY;
        // These fields reference the store's own LiveData objects, so every observer of this view
        // model follows the shared store.
        this.robotStatus = DeviceStateStore.getInstance().state;
        this.robotList = DeviceStateStore.getInstance().markers;
        this.panelState = DeviceStateStore.getInstance().linkState;
        // Recomputed whenever robotStatus emits, and only while robotOnline has an active
        // observer.
        this.robotOnline = Transformations.map(this.robotStatus, ToStateMapper.INSTANCE);
    }

    public static final class PreferencesProvider extends Lambda implements Function0 {
        public static final PreferencesProvider INSTANCE = new PreferencesProvider();

        public PreferencesProvider() {
            super(0);
        }

        @Override
        public Object invoke() {
            MelvofenCapture companion = MelvofenCapture.placeholder;
            return PreferenceManager.getDefaultSharedPreferences(MelvofenCapture.getInstance());
        }
    }
}

/*
 * Backs the home screen panel with device state and user preferences. The three device LiveData
 * fields are taken from the DeviceStateStore singleton rather than created here, so every
 * PanelViewModel observes the same streams, and loading is derived from the base status stream.
 * Preferences are the app's default SharedPreferences, created on first use through
 * PreferencesProvider; the boolean fields are plain flags that callers set and read.
 */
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

    public final LiveData<BaseInfo> connectionStatus;
    public final LiveData<List<MarkerInfo>> robotList;
    public final LiveData<MelvofenLinkInfo> panelState;
    public boolean pendingLivestream;
    public final LiveData<Boolean> loading;
    public final MutableLiveData<VideoCallApp> connectedApp = new MutableLiveData<>(null);
    /**
     * Resolved on the first getPrefs() call, then reused for the life of this view model.
     */
    private final Lazy prefs = MelvofenPacketUtils.lazyValue(PreferencesProvider.INSTANCE);
    public boolean warnShown;
    public boolean showAllApps;

    /**
     * The key is taken from the given context's resources; an absent key returns false, meaning
     * the warning has not been dismissed.
     */
    public final boolean hasSeenLivestreamWarn(Context ctx) {
        return getPrefs().getBoolean(ctx.getString(R.string.not_show_livestream_warn_key), false);
    }

    /**
     * Casts the lazily created value, which PreferencesProvider always returns as
     * SharedPreferences.
     */
    public final SharedPreferences getPrefs() {
        return (SharedPreferences) this.prefs.getValue();
    }

    /**
     * Maps each status to its powerAdapterConnected value. This is the only source of loading.
     */
    public static final class ToStateMapper<I, O> implements Function {
        public static final ToStateMapper INSTANCE = new ToStateMapper<>();

        @Override
        public final Object apply(Object obj) {
            return ((BaseInfo) obj).powerAdapterConnected;
        }
    }

    public PanelViewModel() {
        // Each call to getInstance() returns the store whose fields are shared, so these
        // assignments copy references, not values.
        this.connectionStatus = DeviceStateStore.getInstance().state;
        this.robotList = DeviceStateStore.getInstance().markers;
        this.panelState = DeviceStateStore.getInstance().linkState;
        // Recomputed whenever connectionStatus emits, and only while loading has an active
        // observer.
        this.loading = Transformations.map(this.connectionStatus, ToStateMapper.INSTANCE);

    }

    /**
     * Zero-argument function whose result the lazy prefs field caches; the super(0) call sets its
     * arity.
     */
    public static final class PreferencesProvider extends Lambda implements Function0 {
        public static final PreferencesProvider INSTANCE = new PreferencesProvider();

        public PreferencesProvider() {
            super(0);
        }

        @Override
        public Object invoke() {
            MelvofenCapture companion = MelvofenCapture.placeholder;
            // Uses the application instance as the context, so the preferences do not depend on
            // any activity.
            return PreferenceManager.getDefaultSharedPreferences(MelvofenCapture.getInstance());
        }
    }
}

/*
 * Exposes device state, the marker list, a derived connection status and a busy flag from the
 * shared DeviceStateStore to the robot settings screen. The status is a mediator fed by two
 * sources, the store's state and its connected flag. A change in either one runs computeStatus
 * again, which reads both current values through the view model instead of using the value just
 * delivered. The marker list is a mediator that passes the store's markers through unchanged.
 */
package app.device.monitor;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import app.devicestate.BaseInfo;
import app.devicestate.DeviceStateStore;
import app.devicestate.MarkerInfo;
import app.login.AccountHelper;
import com.melvofen.android.db.greendao.UserDbEntity;
import com.melvofen.android.robot.ConnectionState;

import java.util.List;

public final class RobotViewModel extends ViewModel {
    public final LiveData<BaseInfo> deviceState;
    public final LiveData<List<MarkerInfo>> devices;
    public final LiveData<ConnectionState> status;

    /**
     * Field initializers run before the constructor body, so this is already set when the
     * constructor registers it as a status source.
     */
    public final LiveData<Boolean> primaryConnected = DeviceStateStore.getInstance().connected;
    public final androidx.lifecycle.MutableLiveData<Boolean> isBusy = new androidx.lifecycle.MutableLiveData<>(Boolean.FALSE);

    /**
     * Forwards each list emitted by the store's markers into the devices mediator unchanged.
     */
    public static final class DeviceListObserver<T> implements androidx.lifecycle.Observer {
        private final androidx.lifecycle.MediatorLiveData mediator;

        public DeviceListObserver(androidx.lifecycle.MediatorLiveData mediator) {
            this.mediator = mediator;
        }

        @Override
        public void onChanged(Object o) {
            List list = (List) o;
            this.mediator.setValue(list);
        }
    }

    public static final class PrimaryMarkerObserver<T> implements androidx.lifecycle.Observer {
        private final androidx.lifecycle.MediatorLiveData mediator;
        final RobotViewModel viewModel;

        public PrimaryMarkerObserver(androidx.lifecycle.MediatorLiveData mediator, RobotViewModel robotViewModel) {
            this.mediator = mediator;
            this.viewModel = robotViewModel;
        }

        @Override
        public void onChanged(Object o) {
            Boolean bool = (Boolean) o;
            // The delivered flag is ignored, and the status is worked out again from both sources
            // so it stays right whichever one changed.
            this.mediator.setValue(RobotViewModel.computeStatus(this.viewModel));
        }
    }

    public static final class ConnectionStateObserver<T> implements androidx.lifecycle.Observer {
        private final androidx.lifecycle.MediatorLiveData mediator;
        final RobotViewModel viewModel;

        public ConnectionStateObserver(androidx.lifecycle.MediatorLiveData mediator, RobotViewModel robotViewModel) {
            this.mediator = mediator;
            this.viewModel = robotViewModel;
        }

        @Override
        public void onChanged(Object o) {
            BaseInfo baseInfo = (BaseInfo) o;
            this.mediator.setValue(RobotViewModel.computeStatus(this.viewModel));
        }
    }

    /**
     * Returns CONNECTED when the state is active and the primary flag is true, and
     * CONNECTED_WITHOUT_PRIMARY_MARKER when the state is active and the flag is false. It returns
     * DISCONNECTED whenever the state is inactive and never reads the flag in that case. A null
     * state value throws, and so does a null flag while the state is active: active with a null
     * flag fails instead of reporting disconnected.
     */
    public static final ConnectionState computeStatus(RobotViewModel robotViewModel) {
        BaseInfo baseInfo = robotViewModel.deviceState.getValue();
        kotlin.jvm.internal.Intrinsics.checkNotNull(baseInfo);
        boolean z = baseInfo.isActive;
        Boolean primary = robotViewModel.primaryConnected.getValue();
        if (z) {
            kotlin.jvm.internal.Intrinsics.checkNotNull(primary);
            if (primary.booleanValue()) {
                return ConnectionState.CONNECTED;
            }
        }
        if (z) {
            kotlin.jvm.internal.Intrinsics.checkNotNull(primary);
            if (!primary.booleanValue()) {
                return ConnectionState.CONNECTED_WITHOUT_PRIMARY_MARKER;
            }
        }
        return ConnectionState.DISCONNECTED;
    }

    public RobotViewModel() {
        DeviceStateStore store = DeviceStateStore.getInstance();
        LiveData<BaseInfo> state = DeviceStateStore.getInstance().state;
        // Set before the mediators are built, because computeStatus reads deviceState from this
        // instance whenever a source emits.
        this.deviceState = state;
        androidx.lifecycle.MediatorLiveData devicesMediator = new androidx.lifecycle.MediatorLiveData();
        devicesMediator.addSource(DeviceStateStore.getInstance().markers, new DeviceListObserver(devicesMediator));
        this.devices = devicesMediator;
        androidx.lifecycle.MediatorLiveData statusMediator = new androidx.lifecycle.MediatorLiveData();
        statusMediator.addSource(state, new ConnectionStateObserver(statusMediator, this));
        statusMediator.addSource(this.primaryConnected, new PrimaryMarkerObserver(statusMediator, this));
        this.status = statusMediator;
    }

    public final int getMarkerFrequency() {
        UserDbEntity user = AccountHelper.INSTANCE.getSession().user;
        // When the session has no user record, the mode falls back to 3.
        return user != null ? user.getMarkerFrequencyMode() : 3;
    }
}

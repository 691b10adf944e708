package app.devicesettings;

import app.devicestate.DeviceStateStore;

import com.melvofen.android.settings.AdvancedSettingsFragment;
import com.melvofen.android.swivlconnect.device.DeviceKind;
import com.melvofen.android.swivlconnect.device.MelvofenDevice;

import java.util.Objects;

import com.melvofen.android.utils.Logger;

/**
 * Callback taking a selected connector position and applying the matching connector type to the
 * current device. The action goes into the dialog's saved state, so the fragment is transient:
 * after a restore it is null and only its view model lookup is skipped.
 */
public final class ConnectorTypeSetter
        extends kotlin.jvm.internal.Lambda
        implements kotlin.jvm.functions.Function1 {
    public final transient AdvancedSettingsFragment fragment;

    public ConnectorTypeSetter(AdvancedSettingsFragment fragment) {
        super(1);
        this.fragment = fragment;
    }

    @Override
    public Object invoke(Object value) {
        // Maps position 0 to APPLE, 1 to LAPTOP, and any other value, negative included, to
        // SPECIAL.
        int position = ((Number) value).intValue();
        DeviceKind type;
        if (position != 0) {
            if (position != 1) {
                type = DeviceKind.SPECIAL;
            } else {
                type = DeviceKind.LAPTOP;
            }
        } else {
            type = DeviceKind.APPLE;
        }

        AdvancedSettingsFragment settingsFragment = this.fragment;
        String tag = AdvancedSettingsFragment.TAG;
        if (settingsFragment != null) {
            Objects.requireNonNull(settingsFragment.getViewModel());
        }
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(type, "type");
        DeviceStateStore store = DeviceStateStore.getInstance();
        store = DeviceStateStore.getInstance();
        Objects.requireNonNull(store);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(type, "type");
        // currentDevice must be non-null here; the type is recorded as secondary connector before
        // the device is switched.
        MelvofenDevice device = app.device.monitor.DeviceEventHandler.currentDevice;
        device.requestedAudioConnectorType = type;
        Logger.log(3, "MelvofenDevice", "setRequiredAudioConnectorType: " + type);
        device.xport_audio_connector_type(type);
        return kotlin.Unit.INSTANCE;
    }
}

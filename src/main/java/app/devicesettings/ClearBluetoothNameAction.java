package app.devicesettings;

import com.melvofen.android.settings.BluetoothNameSettingsFragment;

/**
 * Calls setDeviceName with null on the settings fragment's view model, the counterpart of
 * SetBluetoothNameAction.
 */
public final class ClearBluetoothNameAction
        extends kotlin.jvm.internal.Lambda
        implements kotlin.jvm.functions.Function0 {
    public final BluetoothNameSettingsFragment fragment;

    public ClearBluetoothNameAction(BluetoothNameSettingsFragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public Object invoke() {
        BluetoothNameSettingsFragment settingsFragment = this.fragment;
        String tag = BluetoothNameSettingsFragment.TAG;
        settingsFragment.getViewModel().setDeviceName((String) null);
        return kotlin.Unit.INSTANCE;
    }
}

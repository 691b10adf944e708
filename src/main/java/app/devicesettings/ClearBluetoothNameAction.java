package app.devicesettings;

import com.melvofen.android.settings.BluetoothNameSettingsFragment;

/**
 * Calls setDeviceName with null on the settings fragment's view model, the counterpart of
 * SetBluetoothNameAction.
 */
public final class ClearBluetoothNameAction
        extends i9.h_2
        implements h9.a_2 {
    public final BluetoothNameSettingsFragment fragment;

    public ClearBluetoothNameAction(BluetoothNameSettingsFragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public Object d() {
        BluetoothNameSettingsFragment settingsFragment = this.fragment;
        String tag = BluetoothNameSettingsFragment.TAG;
        settingsFragment.getViewModel().setDeviceName((String) null);
        return x8.j_2.a;
    }
}

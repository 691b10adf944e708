package app.devicesettings;

import com.melvofen.android.settings.BluetoothNameSettingsFragment;

/**
 * Calls setDeviceName with null on the settings fragment's view model, the counterpart of
 * SetBluetoothNameAction. The action goes into the dialog's saved state, so the fragment is
 * transient: after a restore it is null and the tap only closes the dialog.
 */
public final class ClearBluetoothNameAction
        extends kotlin.jvm.internal.Lambda
        implements kotlin.jvm.functions.Function0 {
    public final transient BluetoothNameSettingsFragment fragment;

    public ClearBluetoothNameAction(BluetoothNameSettingsFragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public Object invoke() {
        BluetoothNameSettingsFragment settingsFragment = this.fragment;
        if (settingsFragment == null) {
            return kotlin.Unit.INSTANCE;
        }
        String tag = BluetoothNameSettingsFragment.TAG;
        settingsFragment.getViewModel().setDeviceName((String) null);
        return kotlin.Unit.INSTANCE;
    }
}

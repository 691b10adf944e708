package app.devicesettings;

import com.melvofen.android.settings.BluetoothNameSettingsFragment;

/**
 * Passes the held name to the settings view model's setDeviceName; ClearBluetoothNameAction passes
 * null instead. The action goes into the dialog's saved state, so the fragment is transient: after
 * a restore it is null and the tap only closes the dialog.
 */
public final class SetBluetoothNameAction
        extends kotlin.jvm.internal.Lambda
        implements kotlin.jvm.functions.Function0 {
    public final transient BluetoothNameSettingsFragment fragment;
    public final String name;

    public SetBluetoothNameAction(BluetoothNameSettingsFragment fragment, String name) {
        super(0);
        this.fragment = fragment;
        this.name = name;
    }

    @Override
    public Object invoke() {
        BluetoothNameSettingsFragment settingsFragment = this.fragment;
        if (settingsFragment == null) {
            return kotlin.Unit.INSTANCE;
        }
        String tag = BluetoothNameSettingsFragment.TAG;
        settingsFragment.getViewModel().setDeviceName(this.name);
        return kotlin.Unit.INSTANCE;
    }
}

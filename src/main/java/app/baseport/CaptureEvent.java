package app.baseport;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import app.device.monitor.DeviceEventHandler;

import com.melvofen.android.settings.RoutingOption;
import com.melvofen.android.swivlconnect.device.MelvofenDevice;

/**
 * Audio-routing helper of the base port settings (not the capture event model of
 * app.capture.event). It keeps the chosen RoutingOption in the default preferences, by name,
 * because speakers and link share one UsbMode, and sends the option's UsbMode to an active base.
 */
public final class CaptureEvent {
    static final String PREF_ROUTING_OPTION = "hybrid_audio_routing_option";

    public final Context context;
    private final SharedPreferences preferences;

    public CaptureEvent(Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** The stored option; automatic when none is stored or the stored name is unknown. */
    public RoutingOption getRoutingOption() {
        String name = preferences.getString(PREF_ROUTING_OPTION, null);
        if (name != null) {
            for (RoutingOption option : RoutingOption.values()) {
                if (option.name().equals(name)) {
                    return option;
                }
            }
        }
        return RoutingOption.automatic;
    }

    /** Stores the option only; the base is not told. */
    public void setRoutingOption(RoutingOption option) {
        preferences.edit().putString(PREF_ROUTING_OPTION, option.name()).apply();
    }

    /** Stores the option and, when the base is active, sends its UsbMode (USB-A parameter). */
    public void applyConfiguration(RoutingOption option) {
        setRoutingOption(option);
        MelvofenDevice device = DeviceEventHandler.currentDevice;
        if (device != null && device.active) {
            device.commandSender.sendUsbA(option.mode);
        }
    }
}

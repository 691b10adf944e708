/*
 * Keeps the selected capture mode and an AOA flag, and loads the mode from default shared
 * preferences at construction. On each change it pushes both to the current device, saves the mode
 * under KEY_AUDIO_CONFIGURATION and reports the switch to telemetry. applyToDevice is the path to
 * the device for both setAudioConfiguration and disableAoa, so the device receives the mode and
 * flag as they stand in the fields at the moment of the call.
 */
package app.audio;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import app.device.monitor.DeviceEventHandler;

import com.melvofen.android.CaptureMode;
import com.melvofen.android.swivlconnect.device.MelvofenDevice;
import com.melvofen.android.utils.DeviceTelemetry;
import com.melvofen.android.utils.Logger;
import com.melvofen.android.utils.MarkerFrequencyUtils;

import device.transport.ConnectManager;

public final class AudioConfigManager {
    public CaptureMode audioConfiguration;
    public final String TAG;
    /**
     * Copied into ConnectManager.instance.aoaEnabled and sent with the mode on every applyToDevice
     * call.
     */
    public boolean enabled;
    public boolean pendingDisable;
    public final Context appContext;

    public AudioConfigManager(Application application) {
        TAG = AudioConfigManager.class.getSimpleName();
        Context applicationContext = application.getApplicationContext();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(applicationContext, "application.applicationContext");
        this.appContext = applicationContext;
        SharedPreferences sharedPreferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this.appContext);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(sharedPreferences, "PreferenceManager.getDef\u2026haredPreferences(context)");
        // With no stored value the default is CLASSROOM; a stored name that matches no CaptureMode
        // constant makes valueOf throw IllegalArgumentException.
        String enumValue = sharedPreferences.getString("KEY_AUDIO_CONFIGURATION", CaptureMode.CLASSROOM.name());
        this.audioConfiguration = CaptureMode.valueOf(enumValue != null ? enumValue : CaptureMode.CLASSROOM.name());
    }

    public final void setAudioConfiguration(CaptureMode audioConfiguration) {
        CaptureMode configuration = audioConfiguration;
        // The field is set before applyToDevice so the device receives the new mode rather than
        // the old one.
        this.audioConfiguration = configuration;
        MarkerFrequencyUtils.applyIrFrequencyLevel(MarkerFrequencyUtils.getMarkerFrequencyMode(), configuration);
        applyToDevice(DeviceEventHandler.currentDevice);
        Context context = this.appContext;
        String string = configuration.name();
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        SharedPreferences preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(preferences, "PreferenceManager.getDef\u2026haredPreferences(context)");
        SharedPreferences.Editor editor = preferences.edit();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(editor, "getSharedPreferences(context).edit()");
        editor.putString("KEY_AUDIO_CONFIGURATION", string).apply();
        // Only CLASSROOM and REMOTE are reported, as Classroom and Distance; other modes such as
        // EDIVATE are saved but send no telemetry.
        if (configuration == CaptureMode.CLASSROOM) {
            DeviceTelemetry.reportAudioModeSwitch("Classroom");
        } else if (configuration == CaptureMode.REMOTE) {
            DeviceTelemetry.reportAudioModeSwitch("Distance");
        }
    }

    public final void applyToDevice(MelvofenDevice melvofenDevice) {
        MelvofenDevice device = melvofenDevice;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(device, "melvofenDevice");
        Logger.log(3, this.TAG, "updating audioConfig");
        // The AOA flag is written into ConnectManager's shared instance and reused for the device
        // call, which keeps both in step.
        boolean aoaEnabled = ConnectManager.instance.aoaEnabled = this.enabled;
        device.xport_special_audio_mode(this.audioConfiguration.deviceType, aoaEnabled);
        DeviceEventHandler.AudioChannelMapper.INSTANCE.updateAudioChannels(device);
    }

    /**
     * Takes the device out of AOA mode: clears the enabled flag and sends the mode again with it.
     */
    public final void disableAoa(MelvofenDevice melvofenDevice) {
        this.enabled = false;
        applyToDevice(melvofenDevice);
    }
}

/*
 * Runs when a routing option is picked. It reads the base status from the fragment's view model,
 * then either shows a one-button ConfirmDialogFragment or stores the option on the fragment,
 * applies it through the fragment's CaptureEvent helper and refreshes the radio buttons.
 */
package app.devicesettings;

import android.os.Bundle;

import app.devicestate.BaseInfo;

import app.dialog2.ConfirmDialogFragment;

import app.ui.base2.BaseDialogFragment;

import app.baseport.CaptureEvent;

import com.melvofen.android.R;
import com.melvofen.android.settings.BasePortConfigurationFragment;
import com.melvofen.android.settings.RoutingOption;
import com.melvofen.android.swivlconnect.device.UsbMode;

import java.util.Objects;

/**
 * Applies the chosen routing option, unless the base is locked and the option needs host mode;
 * then it shows a message instead. The action goes into the dialog's saved state, so the fragment
 * is transient: after a restore it is null and the tap only closes the dialog.
 */
public final class PortConfigSwitchAction
        extends kotlin.jvm.internal.Lambda
        implements kotlin.jvm.functions.Function0 {
    public final transient BasePortConfigurationFragment fragment;
    public final RoutingOption portConfig;

    public PortConfigSwitchAction(BasePortConfigurationFragment fragment, RoutingOption portConfig) {
        super(0);
        this.fragment = fragment;
        this.portConfig = portConfig;
    }

    @Override
    public Object invoke() {
        BasePortConfigurationFragment settingsFragment = this.fragment;
        if (settingsFragment == null) {
            return kotlin.Unit.INSTANCE;
        }
        // If no status has been posted yet, baseInfo is null and the option is applied without the
        // lock check.
        BaseInfo baseInfo = settingsFragment.getViewModel().deviceStatus.getValue();
        // Only the combination of a connected USB device mode and an option whose mode is
        // HOST_MODE is blocked; any other mode passes.
        if (baseInfo != null && baseInfo.usbDeviceModeConnected && this.portConfig.mode == UsbMode.HOST_MODE) {
            BaseDialogFragment baseFragment = this.fragment;
            Objects.requireNonNull(baseFragment);
            String tag = ConfirmDialogFragment.TAG;
            ConfirmDialogFragment.StringDescriptor message = new ConfirmDialogFragment.StringDescriptor(
                    Integer.valueOf(R.string.unable_to_switch_configuration), null);
            ConfirmDialogFragment.StringDescriptor positiveButton = new ConfirmDialogFragment.StringDescriptor(Integer.valueOf(R.string.ok), null);
            ConfirmDialogFragment dialog = new ConfirmDialogFragment();
            Bundle args = new Bundle();
            // The message dialog has id 0, no title and no negative button, only an OK button, and
            // it can be cancelled.
            args.putInt(ConfirmDialogFragment.EXTRA_DIALOG_ID, 0);
            args.putParcelable(ConfirmDialogFragment.EXTRA_TITLE, null);
            args.putParcelable(ConfirmDialogFragment.EXTRA_MESSAGE, message);
            args.putParcelable(ConfirmDialogFragment.EXTRA_NEGATIVE_BUTTON, null);
            args.putParcelable(ConfirmDialogFragment.EXTRA_POSITIVE_BUTTON, positiveButton);
            args.putBoolean(ConfirmDialogFragment.EXTRA_CANCELABLE, true);
            dialog.setArguments(args);
            baseFragment.showFragment(dialog, ConfirmDialogFragment.TAG);
        } else {
            // audioMode is assigned before the helper check, so it holds the new option even when
            // the helper is missing and the call throws.
            RoutingOption config = settingsFragment.audioMode = this.portConfig;
            CaptureEvent helper = settingsFragment.hybridAudioHelper;
            if (helper != null) {
                helper.applyConfiguration(config);
                // The refresh comes after applying so the buttons reflect the stored option.
                settingsFragment.refreshRadioButtons();
                return kotlin.Unit.INSTANCE;
            }

            // Reached only when hybridAudioHelper is still null.
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("basePortConfigurationHelper");
            throw null;
        }

        return kotlin.Unit.INSTANCE;
    }
}

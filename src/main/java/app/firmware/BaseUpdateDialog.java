/*
 * Shows the base or DECT firmware update prompt in a dialog fragment. configure packs an update
 * kind and a firmware kind into the arguments. onCreateDialog reads them back, picks a message and
 * whether the dialog may be cancelled, and wires the two buttons. Close just dismisses. Confirm
 * goes to the shared UpdateManager instance and does not dismiss the dialog itself.
 */
package app.firmware;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.melvofen.android.R;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class BaseUpdateDialog extends androidx.fragment.app.DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = this.getArguments();
        Serializable argIn;
        if (arguments != null) {
            argIn = arguments.getSerializable("updateType");
        } else {
            argIn = null;
        }

        // A missing or foreign value leaves baseUpdateType null. For BASE that gives no message,
        // and for DECT it falls through to the non-cancelable alert.
        BaseUpdateType baseUpdateType = (argIn instanceof BaseUpdateType) ? (BaseUpdateType) argIn : null;

        int type;
        if (arguments != null) {
            type = arguments.getInt("firmwareType", -1);
        } else {
            type = -1;
        }

        FirmwareType targetType = null;
        // -1 means no firmware kind was stored. Any other value is used directly as an ordinal, so
        // it must lie within FirmwareType's range, as configure ensures.
        if (type >= 0) {
            targetType = FirmwareType.values()[type];
        }

        AlertDialog.Builder builder = new AlertDialog.Builder((Context) this.requireActivity(), this.getTheme());
        View view = this.getLayoutInflater().inflate(R.layout.dialog_update_notify, (ViewGroup) null);
        builder.setView(view);

        int message;
        // Example: configure(UPDATE_REQUIRED, BASE) stores ordinal 0, which maps back to BASE here
        // and selects the required-update text with cancelling turned off. Kinds other than BASE
        // and DECT keep message at 0.
        if (targetType != null) {
            int typeOrdinal = targetType.ordinal();
            if (typeOrdinal != FirmwareType.BASE.ordinal()) {
                if (typeOrdinal != FirmwareType.DECT.ordinal()) {
                    message = 0;
                } else if (baseUpdateType == BaseUpdateType.UPDATE_UNKNOWN) {
                    message = R.string.firmware_dect_not_functional_message;
                } else {
                    // setCancelable(false) stops back press from cancelling, but the close button
                    // still dismisses through dismiss().
                    this.setCancelable(false);
                    message = R.string.firmware_dect_update_alert_message;
                }
            } else if (baseUpdateType != null) {
                int updateOrdinal = baseUpdateType.ordinal();
                if (updateOrdinal == BaseUpdateType.UPDATE_OPTIONAL.ordinal()) {
                    message = R.string.firmware_optional_update_message;
                } else if (updateOrdinal == BaseUpdateType.UPDATE_REQUIRED.ordinal()) {
                    this.setCancelable(false);
                    message = R.string.firmware_required_update_message;
                } else if (updateOrdinal == BaseUpdateType.UPDATE_SECURE_HANDSHAKE.ordinal()) {
                    message = R.string.firmware_secure_update_message;
                } else if (updateOrdinal == BaseUpdateType.UPDATE_UNKNOWN.ordinal()) {
                    message = R.string.firmware_base_unknown_update_message;
                } else {
                    message = 0;
                }
            } else {
                message = 0;
            }
        } else {
            message = 0;
        }

        ((TextView) view.findViewById(R.id.text_message)).setText(message);
        ((TextView) view.findViewById(R.id.btn_negative)).setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View it) {
                BaseUpdateDialog.this.dismiss();
            }
        });
        ((TextView) view.findViewById(R.id.btn_positive)).setOnClickListener(ConfirmClickListener.INSTANCE);
        AlertDialog dialog = builder.create();
        Intrinsics.checkNotNullExpressionValue(dialog, "builder.create()");
        // Touches outside are ignored even for cancelable kinds, so only back press or the buttons
        // close it.
        dialog.setCanceledOnTouchOutside(false);
        return (Dialog) dialog;
    }

    /**
     * Must run before the dialog is created, since onCreateDialog reads only the arguments.
     * firmwareType is stored as its ordinal, so it must not be null.
     */
    public final void configure(BaseUpdateType updateType, FirmwareType firmwareType) {
        Bundle args = new Bundle();
        args.putSerializable("updateType", updateType);
        args.putInt("firmwareType", firmwareType.ordinal());
        this.setArguments(args);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * One stateless listener is shared by every dialog instance.
     */
    public static final class ConfirmClickListener implements OnClickListener {
        public static final ConfirmClickListener INSTANCE = new ConfirmClickListener();

        @Override
        public final void onClick(View view) {
            UpdateManager.instance.onBaseUpdateConfirmed();
        }
    }
}

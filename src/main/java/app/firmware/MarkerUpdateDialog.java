/*
 * Shows a marker firmware notice with only a close button; its text depends on the device
 * generation and whether the marker is in boot mode. showMarkerDialog only fills the arguments and
 * remembers the marker index, so the caller still has to show the fragment. After creation, an
 * observer on the device store's marker list closes the dialog once that marker is missing or
 * inactive.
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
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;

import com.melvofen.android.R;
import com.melvofen.android.utils.Logger;

import java.util.List;

import app.devicestate.DeviceStateStore;
import app.devicestate.MarkerInfo;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class MarkerUpdateDialog extends DialogFragment {
    /**
     * Index of the watched marker. It is set by showMarkerDialog and again from the arguments in
     * onCreateDialog, so it survives the fragment being recreated from saved arguments.
     */
    public Integer markerIndex;
    /**
     * Shared by all instances, and reset to false each time a dialog is built.
     */
    public static boolean reopened;
    public static final Companion Companion = new Companion(null);
    public static final String TAG = MarkerUpdateDialog.class.getName();

    public final void showMarkerDialog(int generation, int markerIndex, boolean inBootMode) {
        Bundle args = new Bundle();
        args.putInt("MELVOFEN_GENERATION", generation);
        args.putInt("MARKER_INDEX", markerIndex);
        args.putBoolean("MARKER_STUCK_BOOTMODE", inBootMode);
        this.markerIndex = markerIndex;
        this.setArguments(args);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DeviceStateStore.getInstance()
                .markers
                .observe(this, new Observer<List<MarkerInfo>>() {
                    @Override
                    public void onChanged(List<MarkerInfo> markers) {
                        MarkerInfo marker = null;
                        // Linear search for the first marker with the watched index. A null index
                        // matches nothing, so the dialog closes.
                        for (MarkerInfo candidate : markers) {
                            Integer currentIndex = MarkerUpdateDialog.this.markerIndex;
                            if (currentIndex != null && candidate.index == currentIndex) {
                                marker = candidate;
                                break;
                            }
                        }

                        Logger.log(3, TAG, marker);
                        // Dismiss when the marker is gone or no longer active
                        if (marker == null || !marker.isActive) {
                            MarkerUpdateDialog.this.dismiss();
                        }
                    }
                });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = this.getArguments();
        // Without arguments the index becomes -1, so only a marker whose index is -1 would match.
        this.markerIndex = arguments != null ? arguments.getInt("MARKER_INDEX") : -1;
        int melvofenGeneration = arguments != null ? arguments.getInt("MELVOFEN_GENERATION") : -1;
        boolean inBootMode = arguments != null ? arguments.getBoolean("MARKER_STUCK_BOOTMODE") : false;
        AlertDialog.Builder builder = new AlertDialog.Builder((Context) this.requireActivity(), this.getTheme());
        View view = this.getLayoutInflater().inflate(R.layout.dialog_update_notify, (ViewGroup) null);

        builder.setView(view);

        int message;
        // For generation 0, a marker stuck in boot mode gets the unknown-update text and stays
        // cancelable; otherwise it gets the alert text with cancelling off. Generations 1 and 2
        // share one text, so generation 2, for example, gives the gen3 message. Any other value
        // sets no message.
        if (melvofenGeneration == 0) {
            if (inBootMode) {
                message = R.string.firmware_marker_unknown_update_message;
            } else {
                this.setCancelable(false);
                message = R.string.firmware_marker_update_alert_message;
            }
        } else if (melvofenGeneration != 1 && melvofenGeneration != 2) {
            message = 0;
        } else {
            message = R.string.firmware_marker_update_gen3;
        }

        // With message 0, the layout's own text is left in place.
        if (message != 0) {
            ((TextView) view.findViewById(R.id.text_message)).setText(message);
        }
        ((TextView) view.findViewById(R.id.btn_negative)).setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View it) {
                MarkerUpdateDialog.this.dismiss();
            }
        });
        View positiveButton = view.findViewById(R.id.btn_positive);
        Intrinsics.checkNotNullExpressionValue(positiveButton, "view.findViewById<TextView>(R.id.btn_positive)");
        // The confirm button is hidden, leaving only close.
        positiveButton.setVisibility(View.GONE);
        AlertDialog dialog = builder.create();
        Intrinsics.checkNotNullExpressionValue(dialog, "builder.create()");
        dialog.setCanceledOnTouchOutside(false);
        reopened = false;
        return (Dialog) dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Empty holder whose constructor takes only the marker argument and sets nothing.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
        }
    }
}

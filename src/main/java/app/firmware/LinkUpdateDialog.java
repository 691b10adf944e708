/*
 * Shows a fixed link-firmware notice with only a close button, and closes itself once the link
 * state no longer calls for it. Two observers on the shared device-state store, bound to the
 * fragment's lifecycle, dismiss the dialog when the link connects, leaves wireless mode or is
 * hidden.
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

import app.devicestate.DeviceStateStore;
import app.devicestate.MelvofenLinkInfo;

import kotlin.jvm.internal.Intrinsics;

public final class LinkUpdateDialog extends DialogFragment {
    // Never assigned; always null
    public static final LinkUpdateDialog INSTANCE = null;
    public static final String TAG = LinkUpdateDialog.class.getName();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered with the fragment as lifecycle owner, so the observers stop when it is
        // destroyed. A value the store already holds is delivered once the fragment starts, which
        // can dismiss the dialog right after it opens.
        DeviceStateStore.getInstance()
                .linkState
                .observe(this, new Observer<MelvofenLinkInfo>() {
                    @Override
                    public void onChanged(MelvofenLinkInfo it) {
                        // The dialog stays open only while the link is disconnected and wireless.
                        // A null wireless flag counts as not wireless and dismisses it.
                        if (!it.isConnected && Intrinsics.areEqual(it.isLinkWirelessState, Boolean.TRUE)) {
                            return;
                        }
                        LinkUpdateDialog.this.dismiss();
                    }
                });
        DeviceStateStore.getInstance()
                .showLink
                .observe(this, new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean it) {
                        // Only an explicit false hides the link and closes the dialog; true leaves
                        // it open.
                        if (!it) {
                            LinkUpdateDialog.this.dismiss();
                        }
                    }
                });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder((Context) this.requireActivity(), this.getTheme());
        View view = this.getLayoutInflater().inflate(R.layout.dialog_update_notify, (ViewGroup) null);
        builder.setView(view);
        ((TextView) view.findViewById(R.id.text_message)).setText((CharSequence) this.getString(R.string.firmware_link_update_message));
        ((TextView) view.findViewById(R.id.btn_negative)).setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View it) {
                LinkUpdateDialog.this.dismiss();
            }
        });
        View positiveButton = view.findViewById(R.id.btn_positive);
        Intrinsics.checkNotNullExpressionValue(positiveButton, "view.findViewById<TextView>(R.id.btn_positive)");
        // The confirm button is removed and only the close action remains.
        positiveButton.setVisibility(View.GONE);
        AlertDialog dialog = builder.create();
        Intrinsics.checkNotNullExpressionValue(dialog, "builder.create()");
        // Outside touches do nothing, while back press still cancels because cancelability is left
        // on.
        dialog.setCanceledOnTouchOutside(false);
        return (Dialog) dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}

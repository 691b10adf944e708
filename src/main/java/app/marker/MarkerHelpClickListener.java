/*
 * Builds and shows a one-button dialog that explains how to dock the selected marker. The message
 * joins the start text, the selected marker's label and the end text with spaces. The label
 * depends on whether the marker is primary and otherwise on its color. The dialog is set up
 * through a bundle of arguments and shown on the settings fragment's child fragment manager, which
 * ties it to that fragment's lifecycle.
 */
package app.marker;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.devicestate.MarkerInfo;
import app.dialog2.ConfirmDialogFragment;

import com.melvofen.android.R;
import com.melvofen.android.swivlconnect.device.MarkerColor;

public final class MarkerHelpClickListener implements View.OnClickListener {
    public final MarkerSettingsFragment fragment;

    public MarkerHelpClickListener(MarkerSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        Context context = fragment.getContext();
        // Without an attached context no strings can be resolved, so the tap does nothing.
        if (context != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(context.getResources().getString(R.string.update_marker_dialog_message_start));
            sb.append(" ");
            MarkerInfo selectedMarker = fragment.getViewModel().findSelectedMarker();
            Integer valueOf = null;
            if (selectedMarker != null) {
                boolean isPrimary = selectedMarker.isPrimary;
                MarkerColor color = selectedMarker.color;
                // A primary marker is always labelled primary, whatever its color. Otherwise the
                // color's ordinal picks the label: for example, ordinal 3 gives the red label, and
                // any ordinal outside 1 to 5 gives the generic marker label.
                if (isPrimary) {
                    valueOf = Integer.valueOf(R.string.marker_label_primary);
                } else if (color != null) {
                    switch (color.ordinal()) {
                        case 1:
                            valueOf = Integer.valueOf(R.string.marker_label_blue);
                            break;
                        case 2:
                            valueOf = Integer.valueOf(R.string.marker_label_orange);
                            break;
                        case 3:
                            valueOf = Integer.valueOf(R.string.marker_label_red);
                            break;
                        case 4:
                            valueOf = Integer.valueOf(R.string.marker_label_purple);
                            break;
                        case 5:
                            valueOf = Integer.valueOf(R.string.marker_label_green);
                            break;
                        default:
                            valueOf = Integer.valueOf(R.string.marker);
                            break;
                    }
                } else {
                    // A marker with no color also gets the generic marker label.
                    valueOf = Integer.valueOf(R.string.marker);
                }
            }
            Integer selectedMarkerName = valueOf;
            sb.append(selectedMarkerName != null ? context.getString(selectedMarkerName) : null);
            sb.append(" ");
            sb.append(context.getResources().getString(R.string.update_marker_dialog_message_end));
            String message = sb.toString();

            // The title and the OK button are given as resource ids, while the message is given as
            // text already built, hence the null in the other slot of each descriptor.
            ConfirmDialogFragment.StringDescriptor titleString = new ConfirmDialogFragment.StringDescriptor(R.string.dock_the_marker, null);
            ConfirmDialogFragment.StringDescriptor messageString = new ConfirmDialogFragment.StringDescriptor(null, message);
            ConfirmDialogFragment.StringDescriptor okString = new ConfirmDialogFragment.StringDescriptor(R.string.got_it, null);

            ConfirmDialogFragment fragment = new ConfirmDialogFragment();
            Bundle args = new Bundle();
            args.putInt(ConfirmDialogFragment.EXTRA_DIALOG_ID, 0);
            args.putParcelable(ConfirmDialogFragment.EXTRA_TITLE, titleString);
            args.putParcelable(ConfirmDialogFragment.EXTRA_MESSAGE, messageString);
            // No negative button is passed, so OK is the only button the dialog is given.
            args.putParcelable(ConfirmDialogFragment.EXTRA_NEGATIVE_BUTTON, null);
            args.putParcelable(ConfirmDialogFragment.EXTRA_POSITIVE_BUTTON, okString);
            args.putBoolean(ConfirmDialogFragment.EXTRA_CANCELABLE, true);
            fragment.setArguments(args);

            // The local dialog variable shadows the field, so this.fragment is needed here to
            // reach the settings screen rather than the dialog.
            FragmentManager fm = this.fragment.getChildFragmentManager();
            fragment.showDialog(fm);
        }
    }
}

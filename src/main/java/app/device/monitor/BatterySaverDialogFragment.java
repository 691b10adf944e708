/*
 * Shows a modal dialog from the battery-saver layout whose only wired control, the positive
 * button, dismisses it.
 */
package app.device.monitor;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.melvofen.android.R;

public final class BatterySaverDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The fragment's theme is passed in so the dialog is styled by it.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), getTheme());
        View view = getLayoutInflater().inflate(R.layout.dialog_battery_saver, null);
        builder.setView(view);

        TextView buttonPositive = view.findViewById(R.id.btn_positive);
        buttonPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BatterySaverDialogFragment.this.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        // Taps outside the dialog do not close it, so the button is the way to dismiss it by
        // touch.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}

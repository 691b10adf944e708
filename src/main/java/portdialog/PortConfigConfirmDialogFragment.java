package portdialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.melvofen.android.R;

import app.dialogs.BaseDialogFragment;

import kotlin.jvm.functions.Function0;

/**
 * Asks before the base port configuration is switched. The action that switches it arrives in the
 * arguments under "ARG_POSITIVE_CLICK" (a Serializable Function0) and runs on OK; Cancel only
 * closes the dialog.
 */
public final class PortConfigConfirmDialogFragment extends BaseDialogFragment {

    public static final String TAG = PortConfigConfirmDialogFragment.class.getName();

    private Function0<?> positiveAction;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            try {
                positiveAction = (Function0<?>) arguments.getSerializable("ARG_POSITIVE_CLICK");
            } catch (ClassCastException e) {
                // ignore: OK then only closes the dialog
            }
        }

        return new AlertDialog.Builder(requireContext(), getTheme())
                .setTitle(R.string.title_port_config_confirm)
                .setMessage(R.string.message_port_config_confirm)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (positiveAction != null) {
                            positiveAction.invoke();
                        }
                    }
                })
                .setNegativeButton(R.string.button_cancel, null)
                .create();
    }
}

/*
 * Non-cancelable notice that the DECT region was updated. It extends DialogFragment directly, so
 * it does not get BaseDialogFragment's showLink auto-dismiss. Its Done button uses a shared
 * stateless listener that calls onDectStateChanged on each listener registered with the region
 * manager, and AlertDialog's default button handling closes the dialog.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.melvofen.android.DectRegionController;
import com.melvofen.android.R;
import com.melvofen.android.MelvofenCapture;

import kotlin.jvm.internal.Intrinsics;

public final class RegionUpdatedDialog extends DialogFragment {

    public static final RegionUpdatedDialog companion = null;

    public static final String TAG = RegionUpdatedDialog.class.getName();

    /**
     * One shared instance is reused, since the listener keeps no per-dialog state.
     */
    public final DialogInterface.OnClickListener confirmListener = ConfirmClickListener.INSTANCE;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog result = new AlertDialog.Builder(requireActivity(), getTheme())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.message_dect_region_updated)
                .setPositiveButton(R.string.button_done, confirmListener)
                .create();
        Intrinsics.checkNotNullExpressionValue(result, "AlertDialog.Builder(requ…er)\n            .create()");
        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Singleton that reads the manager's listeners at click time instead of keeping any
     * references, so it reaches whoever is registered when Done is tapped.
     */
    public static final class ConfirmClickListener implements DialogInterface.OnClickListener {
        public static final ConfirmClickListener INSTANCE = new ConfirmClickListener();

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            for (DectRegionController.Listener listener : MelvofenCapture.getInstance().getDectRegionManager().listeners) {
                listener.onDectStateChanged();
            }
        }
    }
}

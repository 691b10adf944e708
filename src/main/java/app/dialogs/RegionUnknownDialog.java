/*
 * Warning dialog about an unknown DECT region, shown only over MainActivity or CaptureActivity and
 * otherwise dismissed in onCreate. Its Select button sends a SELECT_NEW_CONFIG event to the region
 * manager and then closes the dialog, while Cancel only closes it; through BaseDialogFragment it
 * also closes when showLink turns false.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.melvofen.android.DectRegionController;
import com.melvofen.android.R;
import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.capture.ui.CaptureActivity;
import com.melvofen.android.ui.activity.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class RegionUnknownDialog extends BaseDialogFragment {

    /**
     * The full class name, unlike the simple name used by RegionUpdateRequiredDialog.
     */
    public static final String TAG = RegionUnknownDialog.class.getName();
    public final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // Only the positive button is handled here; Cancel has a null listener, so AlertDialog
            // just closes the dialog.
            switch (i) {
                case DialogInterface.BUTTON_POSITIVE:
                    MelvofenCapture.getInstance().getDectRegionManager()
                            .dispatchEvent(new DectRegionController.Event(DectRegionController.EventType.SELECT_NEW_CONFIG));
                    // The event is dispatched before dismiss, so the region manager hears of the
                    // choice even though the dialog then goes away.
                    dismiss();
                    break;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // don't show it if activity is neither main nor capture one
        if (!(requireActivity() instanceof MainActivity) && !(requireActivity() instanceof CaptureActivity)) {
            dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog result = new AlertDialog.Builder(requireActivity(), getTheme())
                .setTitle(R.string.title_warning)
                .setMessage(R.string.message_dect_region_unknown)
                .setPositiveButton(R.string.button_select, listener)
                .setNegativeButton(R.string.button_cancel, null)
                .create();
        Intrinsics.checkNotNullExpressionValue(result, "AlertDialog.Builder(requ…ll)\n            .create()");
        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Left empty, so nothing extra is released after the view is destroyed.
     */
    @Override
    public void onReleaseResources() {
    }
}

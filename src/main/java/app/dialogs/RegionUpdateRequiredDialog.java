/*
 * Non-cancelable attention dialog saying a DECT region update is required, with a single Update
 * button. Tapping it reads the DectRegion stored under EXTRA_DECT_REGION in the fragment
 * arguments, passes it to the region manager's requestDectUpdate and dismisses; BaseDialogFragment
 * can also close it when showLink turns false.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.melvofen.android.R;
import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.dect.DectRegion;
import com.melvofen.android.utils.Logger;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class RegionUpdateRequiredDialog extends BaseDialogFragment {
    public static final RegionUpdateRequiredDialog companion = null;

    /**
     * The simple class name, unlike the full name used as the tag by the other region dialogs.
     */
    public static final String TAG = RegionUpdateRequiredDialog.class.getSimpleName();
    public final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int button) {
            switch (button) {
                case DialogInterface.BUTTON_POSITIVE:
                    Bundle args = getArguments();
                    // Missing arguments, a missing key or a value of another type all end up as
                    // null, and that null is still passed to requestDectUpdate.
                    Serializable extra = args != null ? args.getSerializable("EXTRA_DECT_REGION") : null;
                    DectRegion dectRegion = extra instanceof DectRegion ? (DectRegion) extra : null;
                    MelvofenCapture.getInstance().getDectRegionManager()
                            .requestDectUpdate(dectRegion);
                    dismiss();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(3, "UpdateDectRequiredDialogFragment", "onCreate");
        // With no Cancel button and no back or outside-touch dismissal, Update and the showLink
        // observer are the only ways out.
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog result = new AlertDialog.Builder(requireContext(), getTheme())
                .setTitle(R.string.title_attention)
                .setMessage(R.string.message_dect_region_update_required)
                .setPositiveButton(R.string.button_update, listener)
                .setCancelable(false)
                .create();
        Intrinsics.checkNotNullExpressionValue(result, "AlertDialog.Builder(requ…se)\n            .create()");
        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onReleaseResources() {

    }
}

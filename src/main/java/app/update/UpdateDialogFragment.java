package app.update;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.melvofen.android.R;

/**
 * Tells the user a newer app version is in the store (shown by UpdateCheckListener after the Play
 * in-app update check). "Update" opens the app's store page; "Later" just closes. Either way the
 * offered version code is saved under last_saved_version_code_for_update_popup, which MainActivity
 * compares against, so the same version is offered only once.
 */
public final class UpdateDialogFragment extends DialogFragment {

    public static final String TAG = UpdateDialogFragment.class.getName();

    private static final String ARG_VERSION_CODE = TAG + ".ARG_VERSION_CODE";

    public static UpdateDialogFragment newInstance(int availableVersionCode) {
        UpdateDialogFragment fragment = new UpdateDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_VERSION_CODE, availableVersionCode);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.update_dialog_title)
                .setMessage(R.string.update_dialog_message)
                .setPositiveButton(R.string.button_update, (dialog, which) -> openStorePage())
                .setNegativeButton(R.string.update_dialog_later, null)
                .create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        saveOfferedVersion();
    }

    /** Without a version code in the arguments nothing is saved, and the popup may come back. */
    private void saveOfferedVersion() {
        Bundle args = getArguments();
        if (args == null || !args.containsKey(ARG_VERSION_CODE) || getContext() == null) {
            return;
        }
        PreferenceManager.getDefaultSharedPreferences(requireContext().getApplicationContext())
                .edit()
                .putInt(getString(R.string.last_saved_version_code_for_update_popup), args.getInt(ARG_VERSION_CODE))
                .apply();
    }

    private void openStorePage() {
        String packageName = requireContext().getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // No store app: fall back to the store's web page.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}

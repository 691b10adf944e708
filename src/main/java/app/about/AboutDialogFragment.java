package app.about;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.melvofen.android.R;

/**
 * Robot settings' troubleshooting screen: the main, help, email and phone troubleshooting views.
 * Shown as a dialog on large tablets, otherwise put into the activity's container.
 */
public final class AboutDialogFragment extends DialogFragment {
    public static final String TAG = "AboutDialogFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.troubleshooting, container, false);
    }
}

/*
 * Dialog base class that closes itself whenever the device state's showLink value turns false, and
 * gives subclasses two hooks: onDismissRequested, which dismisses by default, and
 * onReleaseResources, called right after the view is destroyed.
 */
package app.dialogs;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;

import app.devicestate.DeviceStateStore;

public class BaseDialogFragment extends DialogFragment {

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Observes for the dialog's lifetime; a false value closes the dialog.
        DeviceStateStore.getInstance().showLink.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean showLink) {
                if(!showLink) {
                    onDismissRequested();
                }
            }
        });
    }

    public void onDismissRequested() {
        // Allowing state loss lets the observer close the dialog even after the host's state has
        // been saved.
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        onReleaseResources();
    }

    public void onReleaseResources() {}

}

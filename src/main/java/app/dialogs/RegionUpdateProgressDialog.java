/*
 * Non-cancelable, indeterminate progress dialog for a DECT region update. Once the activity is
 * ready it launches a DismissTimerCoroutine, given this dialog, on the main dispatcher in the
 * activity's lifecycle scope and keeps its Job. onDismissRequested, reached at least from
 * BaseDialogFragment's showLink observer, closes the dialog, cancels that job and, if the fragment
 * is still added, dispatches DECT_UPDATED to the region manager.
 */
package app.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.melvofen.android.DectRegionController;
import com.melvofen.android.R;
import com.melvofen.android.MelvofenCapture;

import kotlinx.coroutines.BuildersKt;

import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.TimeUnit;

import androidx.lifecycle.LifecycleOwnerKt;

import kotlinx.coroutines.Job;

import kotlinx.coroutines.Dispatchers;

public final class RegionUpdateProgressDialog extends BaseDialogFragment {

    public static final RegionUpdateProgressDialog companion = null;
    public static final String TAG = RegionUpdateProgressDialog.class.getName();

    /**
     * Five seconds expressed in milliseconds, which gives 5000.
     */
    public static final long TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(5);

    /**
     * Assigned in onActivityCreated; it stays null before that, which is why onDismissRequested
     * checks it before cancelling.
     */
    public Job job;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // launched in the activity's lifecycle scope
        job = BuildersKt.launch(
                LifecycleOwnerKt.getLifecycleScope(requireActivity()),
                Dispatchers.getMain(),
                kotlinx.coroutines.CoroutineStart.DEFAULT,
                new DismissTimerCoroutine(this, null)
        );
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(false);
        // Keeps this fragment instance, together with its job field, when the activity is
        // recreated.
        setRetainInstance(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        ProgressDialog result = new ProgressDialog(getActivity(), getTheme());

        result.setMessage(getString(R.string.title_region_update));
        result.setIndeterminate(true);

        return result;
    }

    @Override
    public int show(@NonNull FragmentTransaction transaction, @Nullable String tag) {
        Intrinsics.checkNotNullParameter(transaction, "transaction");
        return super.show(transaction, tag);
    }

    @Override
    public void onDismissRequested() {
        dismissAllowingStateLoss();

        // cancel the running job
        if (job != null) {
            job.cancel(null);
        }
        // DECT_UPDATED is dispatched only while the fragment is still attached to its activity.
        if (isAdded()) {
            MelvofenCapture.getInstance().getDectRegionManager().dispatchEvent(
                    new DectRegionController.Event(DectRegionController.EventType.DECT_UPDATED)
            );
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onReleaseResources() {
    }
}

package app.trim;

import com.melvofen.android.video.trim.EditProjectActivity;
import com.melvofen.android.video.trim.TrimMode;

import java.util.Objects;

/**
 * Callback that sets the activity's storing type to TRIM_ORIGINAL without opening the mode dialog.
 * The action goes into the dialog's saved state, so the activity is transient: after a restore it
 * is null and the tap only closes the dialog.
 */
public final class SetTrimOriginalAction extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function0<kotlin.Unit> {
    public final transient EditProjectActivity activity;

    @Override
    public kotlin.Unit invoke() {
        if (this.activity == null) {
            return kotlin.Unit.INSTANCE;
        }
        EditProjectActivity editProjectActivity = this.activity;
        EditProjectViewModel viewModel = editProjectActivity.getViewModel();
        TrimMode storingType = TrimMode.TRIM_ORIGINAL;
        // Throws NullPointerException if the activity has no view model yet.
        Objects.requireNonNull(viewModel);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(storingType, "storingType");
        viewModel.storingType.setValue(storingType);
        return kotlin.Unit.INSTANCE;
    }

    public SetTrimOriginalAction(EditProjectActivity editProjectActivity) {
        super(0);
        this.activity = editProjectActivity;
    }
}

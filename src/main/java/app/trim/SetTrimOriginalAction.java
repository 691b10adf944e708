package app.trim;

import com.melvofen.android.video.trim.EditProjectActivity;
import com.melvofen.android.video.trim.TrimMode;

import java.util.Objects;

/**
 * Callback that sets the activity's storing type to TRIM_ORIGINAL without opening the mode dialog.
 */
public final class SetTrimOriginalAction extends i9.h_2 implements h9.a_2 {
    public final EditProjectActivity activity;

    @Override
    public Object d() {
        EditProjectActivity editProjectActivity = this.activity;
        String str = EditProjectActivity.TAG2;
        EditProjectViewModel viewModel = editProjectActivity.getViewModel();
        TrimMode storingType = TrimMode.TRIM_ORIGINAL;
        // Throws NullPointerException if the activity has no view model yet.
        Objects.requireNonNull(viewModel);
        g2.e_2.h(storingType, "storingType");
        viewModel.storingTypeData.i(storingType);
        return x8.j_2.a;
    }

    public SetTrimOriginalAction(EditProjectActivity editProjectActivity) {
        super(0);
        this.activity = editProjectActivity;
    }
}

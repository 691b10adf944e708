package app.trim;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentViewModelLazyKt;

import com.melvofen.android.R;
import com.melvofen.android.video.trim.TrimMode;

import java.util.Arrays;
import java.util.Objects;

/**
 * Picks how a trim is stored; row i maps to TrimMode.values()[i].
 */
public final class TrimModeDialogFragment extends DialogFragment {
    public static final TrimModeDialogFragment COMPANION = null;
    public static final String TAG = TrimModeDialogFragment.class.getName();
    public boolean isProjectType;
    public String[] options;
    public final x8.d_2 viewModel = FragmentViewModelLazyKt.createViewModelLazy(this, i9.s_2.a(EditProjectViewModel.class), new FragmentViewModelStoreProvider(this), new FragmentViewModelFactoryProvider(this));

    @Override // androidx.fragment.app.DialogFragment
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        boolean z = false;
        if (arguments != null) {
            // The value stays false when there are no arguments or no such key.
            z = arguments.getBoolean("TrimModeDialogFragment.projectType", false);
        }
        this.isProjectType = z;
        // The order must match TrimMode: row 0 is TRIM_ORIGINAL, as SetTrimOriginalAction also
        // assumes.
        String[] strArr = new String[2];
        String string = getString(R.string.trim_original);
        g2.e_2.g(string, "getString(R.string.trim_original)");
        strArr[0] = string;
        String string2 = getString(R.string.create_new_video);
        g2.e_2.g(string2, "getString(R.string.create_new_video)");
        strArr[1] = string2;
        this.options = strArr;
    }

    @Override // androidx.fragment.app.DialogFragment
    public Dialog onCreateDialog(Bundle bundle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle((int) R.string.choose_trimming_option);
        String[] strArr;
        // Slicing from index 0 keeps positions, so the single row still maps to the first
        // TrimMode.
        if (this.isProjectType) {
            // Only the first option is offered for this project type
            String[] options = this.options;
            if (options != null) {
                m9.c_2 indices = new m9.c_2(0, 0);
                g2.e_2.h(options, "$this$sliceArray");
                g2.e_2.h(indices, "indices");
                Object[] sliced;
                if (indices.isEmpty()) {
                    g2.e_2.h(options, "$this$copyOfRangeImpl");
                    l4.o_2.f(0, options.length);
                    sliced = Arrays.copyOfRange(options, 0, 0);
                    g2.e_2.g(sliced, "java.util.Arrays.copyOfR\u2026this, fromIndex, toIndex)");
                } else {
                    int fromIndex = Integer.valueOf(0);
                    int toIndex = Integer.valueOf(indices.e).intValue() + 1;
                    g2.e_2.h(options, "$this$copyOfRangeImpl");
                    l4.o_2.f(toIndex, options.length);
                    sliced = Arrays.copyOfRange(options, fromIndex, toIndex);
                    g2.e_2.g(sliced, "java.util.Arrays.copyOfR\u2026this, fromIndex, toIndex)");
                }
                strArr = (String[]) sliced;
            } else {
                // options is null only if onCreate has not run, and then the list has no rows.
                strArr = null;
            }
        } else {
            strArr = this.options;
        }
        builder.setItems(strArr, new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public final void onClick(DialogInterface dialogInterface, int i) {
                EditProjectViewModel value = (EditProjectViewModel) TrimModeDialogFragment.this.viewModel.getValue();
                // If there are more rows than TrimMode constants, this throws
                // ArrayIndexOutOfBoundsException.
                TrimMode storingType = TrimMode.values()[i];
                Objects.requireNonNull(value);
                g2.e_2.h(storingType, "storingType");
                // The choice is only stored in the view model; the dialog itself does not read it
                // back.
                value.storingTypeData.i(storingType);
            }
        });
        AlertDialog create = builder.create();
        g2.e_2.g(create, "builder.create()");
        return create;
    }

    @Override // androidx.fragment.app.DialogFragment
    public void onDestroyView() {
        super.onDestroyView();
    }
}

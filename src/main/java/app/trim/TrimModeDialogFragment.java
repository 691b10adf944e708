/*
 * Dialog that lets the user pick how a trim is stored. onCreate reads the project-type flag from
 * the arguments and builds two option labels. onCreateDialog lists both, or only the first when
 * the flag is set. A tap writes the matching TrimMode into the EditProjectViewModel obtained
 * through the store and factory providers.
 */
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

public final class TrimModeDialogFragment extends DialogFragment {
    public static final TrimModeDialogFragment COMPANION = null;
    /**
     * The class name, used as the fragment-manager tag.
     */
    public static final String TAG = TrimModeDialogFragment.class.getName();
    /**
     * Set in onCreate from the arguments; false when the key or the whole bundle is missing.
     */
    public boolean isProjectType;
    /**
     * Set in onCreate. The click handler maps list position i to TrimMode.values()[i], so these
     * labels must stay in TrimMode's declaration order.
     */
    public String[] options;
    /**
     * Created on the first getValue, which happens in the click handler, using the store and
     * factory providers built from this fragment.
     */
    public final kotlin.Lazy viewModel = FragmentViewModelLazyKt.createViewModelLazy(this, kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(EditProjectViewModel.class), new FragmentViewModelStoreProvider(this), new FragmentViewModelFactoryProvider(this));

    @Override // androidx.fragment.app.DialogFragment
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        boolean z = false;
        if (arguments != null) {
            z = arguments.getBoolean("TrimModeDialogFragment.projectType", false);
        }
        this.isProjectType = z;
        String[] strArr = new String[2];
        String string = getString(R.string.trim_original);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.trim_original)");
        strArr[0] = string;
        String string2 = getString(R.string.create_new_video);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(string2, "getString(R.string.create_new_video)");
        strArr[1] = string2;
        this.options = strArr;
    }

    @Override // androidx.fragment.app.DialogFragment
    public Dialog onCreateDialog(Bundle bundle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle((int) R.string.choose_trimming_option);
        String[] strArr;
        if (this.isProjectType) {
            // Only the first option is offered for this project type
            String[] options = this.options;
            if (options != null) {
                // IntRange(0, 0) is not empty, so the else branch copies from index 0 up to 1,
                // exclusive, keeping only the first label.
                kotlin.ranges.IntRange indices = new kotlin.ranges.IntRange(0, 0);
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(options, "$this$sliceArray");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(indices, "indices");
                Object[] sliced;
                if (indices.isEmpty()) {
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(options, "$this$copyOfRangeImpl");
                    kotlin.collections.ArraysKt.copyOfRangeToIndexCheck(0, options.length);
                    sliced = Arrays.copyOfRange(options, 0, 0);
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(sliced, "java.util.Arrays.copyOfR\u2026this, fromIndex, toIndex)");
                } else {
                    int fromIndex = Integer.valueOf(0);
                    // toIndex is the last index plus 1 because copyOfRange leaves out its end
                    // index. It is checked against the array length before copying.
                    int toIndex = Integer.valueOf(indices.getLast()).intValue() + 1;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(options, "$this$copyOfRangeImpl");
                    kotlin.collections.ArraysKt.copyOfRangeToIndexCheck(toIndex, options.length);
                    sliced = Arrays.copyOfRange(options, fromIndex, toIndex);
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(sliced, "java.util.Arrays.copyOfR\u2026this, fromIndex, toIndex)");
                }
                strArr = (String[]) sliced;
            } else {
                // options is null only if onCreate has not run yet.
                strArr = null;
            }
        } else {
            strArr = this.options;
        }
        builder.setItems(strArr, new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public final void onClick(DialogInterface dialogInterface, int i) {
                // Tapping position i stores TrimMode.values()[i], so with the single-item list
                // only the first constant can be chosen. AlertDialog closes a plain item list
                // after a tap.
                EditProjectViewModel value = (EditProjectViewModel) TrimModeDialogFragment.this.viewModel.getValue();
                TrimMode storingType = TrimMode.values()[i];
                Objects.requireNonNull(value);
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(storingType, "storingType");
                value.storingType.setValue(storingType);
            }
        });
        AlertDialog create = builder.create();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(create, "builder.create()");
        return create;
    }

    @Override // androidx.fragment.app.DialogFragment
    public void onDestroyView() {
        super.onDestroyView();
    }
}

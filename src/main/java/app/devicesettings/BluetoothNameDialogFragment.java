/*
 * Builds an AlertDialog around one text field seeded with the prefix and guarded by
 * PrefixTextWatcher and BluetoothNameEditorListener. The Apply button and the editor action both
 * end in submitName, which reads the field and, if it is non-empty, posts the text to the lazily
 * obtained view model. The field is assigned only in onCreateDialog, so submitName throws
 * UninitializedPropertyAccessException if it runs before the dialog is built.
 */
package app.devicesettings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentViewModelLazyKt;

import com.melvofen.android.R;

/**
 * Dialog for editing the Bluetooth name; the text always starts with MELVOFEN_ and the result goes to
 * DeviceViewModel's statusText.
 */
public final class BluetoothNameDialogFragment extends androidx.fragment.app.DialogFragment {
    public static final String TAG;
    /**
     * Lazy view model whose store and factory come from ViewModelStoreLookup and
     * ViewModelFactoryLookup; it is created on the first getValue call.
     */
    public final kotlin.Lazy viewModel;
    public EditText nameEditText;
    public static final BluetoothNameDialogFragment EMPTY;

    public static final void submitName(BluetoothNameDialogFragment fragment) {
        EditText editText = fragment.nameEditText;
        if (editText == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("editText");
            throw null;
        }
        CharSequence text = editText.getText();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(text, "editText.text");
        // Empty text posts nothing, while a bare prefix still passes this check and is posted as
        // it is.
        if (text.length() > 0) {
            androidx.lifecycle.MutableLiveData<String> statusText = ((DeviceViewModel) fragment.viewModel.getValue()).statusText;
            EditText nameField = fragment.nameEditText;
            if (nameField == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("editText");
                throw null;
            }
            Editable name = nameField.getText();
            // A null Editable posts null; otherwise the plain string is posted, e.g.
            // MELVOFEN_ROOM1.
            statusText.setValue(name != null ? name.toString() : null);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.requireActivity(), this.getTheme());
        builder.setTitle(R.string.bluetooth_name_pref_title);
        builder.setPositiveButton(R.string.action_apply, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                submitName(BluetoothNameDialogFragment.this);
            }
        });
        // With a null listener, Cancel just closes the dialog without submitting.
        builder.setNegativeButton(R.string.cancel, (DialogInterface.OnClickListener) null);
        LayoutInflater inflater = this.getLayoutInflater();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(inflater, "this.layoutInflater");
        // The layout is inflated with a null root because AlertDialog.Builder attaches the view
        // itself through setView.
        View dialogView = inflater.inflate(R.layout.dialog_bluetooth_name, null);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(dialogView, "inflater.inflate(R.layou\u2026log_bluetooth_name, null)");
        builder.setView(dialogView);
        View nameView = dialogView.findViewById(R.id.edit_bluetooth_name);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(nameView, "dialogView.findViewById<\u2026R.id.edit_bluetooth_name)");
        EditText editText = (EditText) nameView;
        this.nameEditText = editText;
        editText.setImeOptions(6);
        editText.setInputType(528384);
        // The text is seeded before the watcher is attached, so this setText is not checked by it.
        // The cursor is then moved to the end so typing appends after the prefix.
        editText.setText("MELVOFEN_");
        editText.setSelection(editText.getText().length());
        editText.addTextChangedListener(new PrefixTextWatcher(editText, "MELVOFEN_"));
        // The editor action submits only when something follows the prefix.
        editText.setOnEditorActionListener(new BluetoothNameEditorListener(editText, this));
        AlertDialog dialog = builder.create();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(dialog, "builder.create()");
        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    static {
        EMPTY = null;
        TAG = BluetoothNameDialogFragment.class.getName();
    }

    public BluetoothNameDialogFragment() {
        this.viewModel = FragmentViewModelLazyKt.createViewModelLazy(this, kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(DeviceViewModel.class), new ViewModelStoreLookup(this), new ViewModelFactoryLookup(this));
    }

}

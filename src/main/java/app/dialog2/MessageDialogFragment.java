/*
 * Shows a simple alert with a message and an optional title read from the arguments. Setting
 * yesListener turns the single OK button into a Yes and No pair, with the listener on Yes.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.melvofen.android.R;

public final class MessageDialogFragment
   extends DialogFragment  {

    /**
     * Filled in onCreate from the arguments; a missing title stays null, so no title is set.
     */
    public String title;
    public String message;
    /**
     * Not kept in the arguments, so it must be set on the instance before the dialog is created.
     */
    public DialogInterface.OnClickListener yesListener;
    public final static String KEY_MESSAGE = MessageDialogFragment.class.getName() + "#MESSAGE";
    public final static String KEY_TITLE = MessageDialogFragment.class.getName() + "#TITLE";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            message = getArguments().getString(KEY_MESSAGE);
            title = getArguments().getString(KEY_TITLE);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), getTheme());

        builder.setMessage(message).setPositiveButton(R.string.ok, null);

        if (title != null) {
            builder.setTitle(title);
        }

        if (yesListener != null) {
            // Replaces the OK button set above; No has no listener.
            builder.setPositiveButton("Yes", yesListener);
            builder.setNegativeButton("No", null);
        }


        return builder.create();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}

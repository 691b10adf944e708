/*
 * Shows a bare progress spinner in a transparent dialog style that the user cannot cancel. Both
 * the fragment style and the AlertDialog builder use R.style.TransparentDialog, so the spinner is
 * the only thing drawn.
 */
package app.dialog2;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.melvofen.android.R;

public final class ProgressDialogFragment
   extends DialogFragment {

   public final static String TAG
      = ProgressDialogFragment.class.getName ();


   @Override
   public void onCreate (Bundle savedInstanceState) {
      super.onCreate (savedInstanceState);

      // Blocks back press and outside taps, so only code can dismiss this dialog.
      setCancelable (false);
      setStyle (STYLE_NORMAL, R.style.TransparentDialog);
   }

   @Override
   public Dialog onCreateDialog (Bundle savedInstanceState) {
      AlertDialog.Builder builder = new AlertDialog.Builder (requireActivity(), R.style.TransparentDialog);

      builder.setView (new ProgressBar (getActivity ()));

      return builder.create ();
   }


   @Override
   public void onDestroyView () {
      super.onDestroyView ();
   }

}

/*
 * Adapts an optional Kotlin callback to a dialog click listener used for the positive button; a
 * null callback makes the click run nothing.
 */
package app.dialog2;

import android.content.DialogInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

final class PositiveClickListener
   implements DialogInterface.OnClickListener {

   private final Function0<Unit> callback;



   @Override
   public final void onClick (DialogInterface dialog, int which) {
      // The dialog and which arguments are ignored; only the callback runs.
      if ( this.callback != null ) callback.invoke ();
   }



   PositiveClickListener (Function0 callback) {
      super ();

      this.callback = callback;
   }
}

/*
 * Shows a confirmation alert whose texts, callbacks, colors and cancelability travel in the
 * fragment's argument bundle, so they survive fragment recreation. ConfirmDialogBuilder fills that
 * bundle in build. onCreate applies cancelability, onCreateDialog turns StringDescriptor values
 * into strings and wires the click listeners, and onStart colors the buttons once the dialog
 * exists. StringDescriptor holds a string resource id, literal text or both, and parcels itself so
 * it can sit in the bundle. Callers use showDialog, which derives the fragment tag from the stored
 * dialog id and runs the transaction at once.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.Button;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.melvofen.android.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.io.Serializable;
import java.util.Objects;

public final class ConfirmDialogFragment
   extends DialogFragment {


   /**
    * Base for each argument key below, so every key is prefixed with the fully qualified class
    * name.
    */
   public final static String TAG = ConfirmDialogFragment.class.getName ();
   static public final String EXTRA_DIALOG_ID = TAG + ".EXTRA_DIALOG_ID";
   static public final String EXTRA_MESSAGE = TAG + ".EXTRA_MESSAGE";
   static public final String EXTRA_TITLE = TAG + ".EXTRA_TITLE";
   static public final String EXTRA_POSITIVE_BUTTON = TAG + ".EXTRA_POSITIVE_BUTTON";
   static public final String EXTRA_NEGATIVE_BUTTON = TAG + ".EXTRA_NEGATIVE_BUTTON";
   static public final String EXTRA_CANCELABLE = TAG + ".EXTRA_CANCELABLE";
   static public final String EXTRA_POSITIVE_CLICK = TAG + ".EXTRA_POSITIVE_CLICK";
   static public final String EXTRA_NEGATIVE_CLICK = TAG + ".EXTRA_NEGATIVE_CLICK";
   static public final String EXTRA_POSITIVE_COLOR = TAG + ".EXTRA_POSITIVE_COLOR";
   static public final String EXTRA_NEGATIVE_COLOR = TAG + ".EXTRA_NEGATIVE_COLOR";


   @Override
   public void onCreate (Bundle savedInstanceState) {
      super.onCreate (savedInstanceState);

      Bundle bundle = getArguments ();

      // Without arguments the dialog keeps the default cancelable state.
      if ( bundle != null ) {
         int dialogId = bundle.getInt (EXTRA_DIALOG_ID);
         // getBoolean returns false for a missing key, so a bundle not built by
         // ConfirmDialogBuilder gives a non-cancelable dialog; the builder writes true unless its
         // field is cleared.
         setCancelable (bundle.getBoolean (EXTRA_CANCELABLE));
      }
   }

   @Override
   public Dialog onCreateDialog (Bundle savedInstanceState) {
      Function0<Unit> positiveActionCallback;
      Function0<Unit> negativeActionCallback;

      // Without arguments this falls back to the plain dialog of the base class.
      if ( getArguments () == null ) return super.onCreateDialog (savedInstanceState);

      AlertDialog.Builder builder = new AlertDialog.Builder (requireActivity (), getTheme ());

      StringDescriptor title = getArguments () != null ? getArguments ().getParcelable (EXTRA_TITLE) : null;
      StringDescriptor message = getArguments () != null ? getArguments ().getParcelable (EXTRA_MESSAGE) : null;
      StringDescriptor positiveButton = getArguments () != null ? getArguments ().getParcelable (EXTRA_POSITIVE_BUTTON) : null;
      StringDescriptor negativeButton = getArguments () != null ? getArguments ().getParcelable (EXTRA_NEGATIVE_BUTTON) : null;

      // The bundled callback is used only if it is a Function0; anything else, or a failed cast,
      // leaves the action null so the button click runs nothing.
      try {
         Serializable positiveClick = getArguments () != null ? getArguments ().getSerializable (EXTRA_POSITIVE_CLICK) : null;
         positiveActionCallback = positiveClick instanceof Function0 ? (Function0<Unit>)positiveClick : null;
      } catch ( ClassCastException ex ) {
         positiveActionCallback = null;
      }
      try {
         Serializable negativeClick = getArguments () != null ? getArguments ().getSerializable (EXTRA_NEGATIVE_CLICK) : null;
         negativeActionCallback = negativeClick instanceof Function0 ? (Function0<Unit>)negativeClick : null;
      } catch ( ClassCastException ex ) {
         negativeActionCallback = null;
      }

      if ( title != null ) {
         builder.setTitle (title.resolve (requireContext ()));
      }
      if ( message != null ) {
         builder.setMessage (message.resolve (requireContext ()));
      }
      // The positive button is always added; the builder defaults its label to R.string.ok, and a
      // null descriptor gives a null label.
      builder.setPositiveButton (
         positiveButton == null ? null : positiveButton.resolve (requireContext ()),
         new PositiveClickListener (positiveActionCallback));

      // The negative button appears when either a label or a callback is given; a callback alone
      // gets the R.string.cancel label.
      if ( negativeButton != null || negativeActionCallback != null ) {
         String label = null;
         if ( negativeButton != null ) label = negativeButton.resolve (requireContext ());
         // Also covers a descriptor whose resolve returns null.
         if ( label == null && getContext () != null ) label = getContext ().getString (R.string.cancel);

         builder.setNegativeButton (label, new NegativeClickListener (negativeActionCallback));
      }

      return builder.create ();
   }

   @Override
   public void onDismiss (DialogInterface dialog) {
      super.onDismiss (dialog);
   }


   @Override
   public void onStart () {
      Integer positiveColor;
      Integer negativeColor;
      Button negativeButton;

      // super.onStart shows the dialog, so the AlertDialog buttons are looked up only after it.
      super.onStart ();

      // getInt gives 0 for a missing key, and 0 is treated as no color, leaving the theme color;
      // the builder writes only a negative color.
      positiveColor = getArguments () != null ? getArguments ().getInt (EXTRA_POSITIVE_COLOR) : null;
      negativeColor = getArguments () != null ? getArguments ().getInt (EXTRA_NEGATIVE_COLOR) : null;

      if ( positiveColor != null && positiveColor != 0 ) {
         AlertDialog dialog = (AlertDialog)getDialog ();
         Button positiveButton = dialog == null ? null : dialog.getButton (DialogInterface.BUTTON_POSITIVE);

         if ( positiveButton != null ) positiveButton.setTextColor (positiveColor);
      }
      if ( negativeColor != null && negativeColor != 0 ) {
         AlertDialog dialog = (AlertDialog)getDialog ();
         negativeButton = dialog == null ? null : dialog.getButton (DialogInterface.BUTTON_NEGATIVE);

         if ( negativeButton != null ) negativeButton.setTextColor (negativeColor);
      }
   }


   public final void showDialog (FragmentManager manager) {
      int dialogId;
      String tag;

      // The builder always stores 0, which gives the plain TAG; a nonzero id such as 3 would give
      // TAG + "#3", so dialogs with distinct ids get distinct tags.
      dialogId = getArguments () != null ? requireArguments ().getInt (EXTRA_DIALOG_ID, 0) : 0;
      tag = dialogId == 0 ? TAG : TAG + "#" + dialogId;

      show (manager, tag);
      // Runs the show transaction now, so the fragment can be found by its tag as soon as this
      // call returns.
      manager.executePendingTransactions ();
   }

   @Override
   public void onDestroyView () {
      super.onDestroyView ();
   }


   /**
    * Collects dialog settings in public fields and fluent setters; build copies them into a new
    * fragment's arguments.
    */
   public static final class ConfirmDialogBuilder {

      public StringDescriptor title;
      public StringDescriptor message;
      public StringDescriptor negativeButton;
      public StringDescriptor positiveButton
         = new StringDescriptor (R.string.ok);
      public Function0<Unit> positiveCallback;
      public Function0<Unit> negativeCallback;
      public Integer negativeColor;
      /**
       * Written to the bundle, so built dialogs are cancelable unless this is set to false.
       */
      public boolean cancelable = true;



      public final ConfirmDialogBuilder setPositiveCallback (Function0<Unit> positiveCallback) {
         this.positiveCallback = positiveCallback;

         return this;
      }

      public final ConfirmDialogBuilder setMessage (@StringRes int resourceId) {
         message = new StringDescriptor (resourceId);

         return this;
      }
      public final ConfirmDialogBuilder setMessage (String message) {
         this.message = new StringDescriptor (null, message);

         return this;
      }

      public final ConfirmDialogBuilder setNegativeButton (@StringRes int resourceId) {
         negativeButton = new StringDescriptor (resourceId);

         return this;
      }

      public final ConfirmDialogBuilder setPositiveButton (@StringRes int resourceId) {
         positiveButton = new StringDescriptor (resourceId);

         return this;
      }

      public final ConfirmDialogBuilder setTitle (@StringRes int resourceId) {
         title = new StringDescriptor (resourceId);

         return this;
      }
      public final ConfirmDialogBuilder setTitle (String title) {
         this.title = new StringDescriptor (null, title);

         return this;
      }



      public final ConfirmDialogFragment build () {
         ConfirmDialogFragment dialog = new ConfirmDialogFragment ();
         Bundle bundle = new Bundle ();

         // A fixed 0 id, so showDialog uses the plain TAG for dialogs made here.
         bundle.putInt (EXTRA_DIALOG_ID, 0);
         bundle.putParcelable (EXTRA_TITLE, this.title);
         bundle.putParcelable (EXTRA_MESSAGE, this.message);
         bundle.putParcelable (EXTRA_NEGATIVE_BUTTON, this.negativeButton);
         bundle.putParcelable (EXTRA_POSITIVE_BUTTON, this.positiveButton);
         if ( this.negativeColor != null ) bundle.putInt (EXTRA_NEGATIVE_COLOR, (int)this.negativeColor);
         bundle.putBoolean (EXTRA_CANCELABLE, this.cancelable);
         // Callbacks must implement Serializable to go into the bundle; otherwise these casts
         // throw ClassCastException inside build.
         if ( this.positiveCallback != null ) bundle.putSerializable (EXTRA_POSITIVE_CLICK, (Serializable)this.positiveCallback);
         if ( this.negativeCallback != null ) bundle.putSerializable (EXTRA_NEGATIVE_CLICK, (Serializable)this.negativeCallback);

         dialog.setArguments (bundle);

         return dialog;
      }


      public ConfirmDialogBuilder () {
         super ();
      }

   }



   /**
    * Describes text as a resource id, a literal string, or both; resolve prefers the resource.
    */
   public static final class StringDescriptor
      implements Parcelable {

      public static final Creator<StringDescriptor> CREATOR = new StringDescriptorCreator ();

      public final Integer resId;
      public final String string;


      public static final class StringDescriptorCreator
         implements Parcelable.Creator<StringDescriptor> {

         @Override
         public StringDescriptor createFromParcel (Parcel source) {
            // The leading int flags whether a resource id follows, matching writeToParcel, and
            // reads must stay in that order; for example the ints 1 and 42 followed by a string
            // give resId 42.
            boolean hasResId = source.readInt () != 0;

            return new StringDescriptor (hasResId ? source.readInt () : null, source.readString ());
         }

         @Override
         public StringDescriptor[] newArray (int count) {
            return new StringDescriptor[count];
         }
      }



      /**
       * Looks up the resource id first and uses the literal string only if there is no id or the
       * lookup gives null; for example (null, "Delete?") resolves to "Delete?".
       */
      public final String resolve (Context context) {
         String string = null;
         Number resId = this.resId;

         if ( resId != null ) string = context.getString (resId.intValue ());
         if ( string == null ) string = this.string;

         return string;
      }



      @Override
      public int describeContents () {
         return 0;
      }

      @Override
      public boolean equals (Object other) {
         if ( this != other ) {
            if ( !(other instanceof StringDescriptor) ) return false;
            else {
               StringDescriptor it = (StringDescriptor)other;
               if ( !Objects.equals (this.resId, it.resId) ) return false;
               return Objects.equals (this.string, it.string);
            }
         } else return true;
      }

      @Override
      public int hashCode () {
         // Combines the field hashes as resIdHash * 31 + stringHash, using 0 for a null field, so
         // equal descriptors hash alike.
         int result = this.resId != null ? this.resId.hashCode () : 0;

         result = result * 31 + (this.string != null ? this.string.hashCode () : 0);
         return result;
      }

      @Override
      public String toString () {
         StringBuilder sb = new StringBuilder ();
         sb.append ("StringDescriptor(resId=");
         sb.append (this.resId);
         sb.append (", string=");
         sb.append (this.string);
         sb.append (")");

         return sb.toString ();
      }

      @Override
      public void writeToParcel (Parcel dest, int flags) {
         // a present resource id is preceded by a 1; a missing one is written as a single 0
         if ( this.resId != null ) {
            dest.writeInt (1);
            dest.writeInt (this.resId);
         } else {
            dest.writeInt (0);
         }
         dest.writeString (this.string);
      }

      public StringDescriptor (Integer resId, String string) {
         super ();

         this.resId = resId;
         this.string = string;
      }

      /**
       * Resource-only descriptor; its literal string is null.
       */
      public StringDescriptor (int resId) {
         this (resId, null);
      }
   }

}

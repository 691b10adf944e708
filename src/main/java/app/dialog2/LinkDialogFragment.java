/*
 * Shows a custom dialog for the link state kept in DeviceStateStore, with an illustration and
 * subtitle chosen by the current DECT mode and actions to keep or toggle that mode. onCreateView
 * builds the view, wires the clicks and registers two LiveData observers tied to the view
 * lifecycle. Pressing change shows a progress bar through updateViews and asks the store to switch
 * mode; the next linkState emission restores the normal views. The dialog closes itself when the
 * link reports not connected or the store's showLink turns false, and showIfNotShown and
 * findDialog share one TAG.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.melvofen.android.R;
import com.melvofen.android.swivlconnect.device.DectMode;

import app.devicestate.DeviceStateStore;
import app.devicestate.MelvofenLinkInfo;
import kotlin.NoWhenBranchMatchedException;

public final class LinkDialogFragment
   extends DialogFragment {


   public final static String TAG = LinkDialogFragment.class.getName ();


   /**
    * Set in the constructor to the store's linkState, so every instance observes the same shared
    * LiveData.
    */
   public final LiveData<MelvofenLinkInfo> stateLiveData;
   public ImageView illustrationView;
   public TextView subtitleView;
   public TextView keepText;
   public TextView changeText;
   public ProgressBar progressBar;


   @Override
   public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate (R.layout.dialog_link, container, false);

      // Makes the window background transparent so only the inflated layout shows, and drops the
      // title bar.
      if ( getDialog () != null && ( getDialog () == null ? null : getDialog ().getWindow () ) != null ) {
         if ( getDialog () != null ) {
            Window window = getDialog ().getWindow ();

            if ( window != null ) window.setBackgroundDrawable (new ColorDrawable (Color.TRANSPARENT));
         }

         if ( getDialog () != null ) {
            Window window = getDialog ().getWindow ();

            if ( window != null ) window.requestFeature (Window.FEATURE_NO_TITLE);
         }
      }

      View textSubtittleView = view.findViewById (R.id.text_subtitle);
      subtitleView = (TextView) textSubtittleView;

      View foundView = view.findViewById (R.id.text_keep);
      keepText = (TextView) foundView;

      foundView = view.findViewById (R.id.text_change);
      changeText = (TextView) foundView;

      foundView = view.findViewById (R.id.progress_bar);
      progressBar = (ProgressBar) foundView;

      foundView = view.findViewById (R.id.image_illustration);
      illustrationView = (ImageView) foundView;

      ((ImageView) view.findViewById (R.id.icon_close)).setOnClickListener (new View.OnClickListener () {
         @Override
         public final void onClick (View it) {
            dismiss ();
         }
      });

      keepText.setOnClickListener (new View.OnClickListener () {
         @Override
         public final void onClick (View it) {
            dismiss ();
         }
      });

      changeText.setOnClickListener (new View.OnClickListener () {
         @Override
         public final void onClick (View it) {
            // Hides the choices and shows the progress bar until the next link state arrives.
            updateViews (LinkDialogFragment.this, true);
            DeviceStateStore instance = DeviceStateStore.getInstance ();
            // The mode is switched only while connected and with a known mode; otherwise the
            // progress bar stays until a later update.
            if ( instance.getLinkState ().isConnected ) {
               MelvofenLinkInfo info = instance.linkState.getValue ();
               if ( (info != null ? info.dectMode : null) != null ) {
                  MelvofenLinkInfo current = instance.linkState.getValue ();
                  DectMode currentMode = current.dectMode;
                  DectMode newMode;
                  // switch to the other mode
                  switch ( currentMode.ordinal () ) {
                     case 0:
                        newMode = DectMode.FP_MODE;
                        break;
                     case 1:
                        newMode = DectMode.PP_MODE;
                        break;
                     default:
                        throw new NoWhenBranchMatchedException ();
                  }

                  instance.setLinkDectMode (newMode);
               }
            }
         }
      });

      stateLiveData.observe (getViewLifecycleOwner (), new Observer<MelvofenLinkInfo> () {
         @Override
         public void onChanged (MelvofenLinkInfo info) {
            // Each emission ends a pending switch by restoring the normal views.
            updateViews (LinkDialogFragment.this, false);
            TextView subtitle = subtitleView;

            String subtitleText = "";
            DectMode dectMode = info.dectMode;

            if ( dectMode != null ) {
               // Ordinals 0 and 1 pick different subtitle strings; with no context the text is
               // null, and with no mode it stays empty.
               switch ( dectMode.ordinal () ) {
                  case 0: {
                     Context context = getContext ();
                     subtitleText = context != null ? context.getString (R.string.microphone_marker_pref_title) : null;
                     break;
                  }
                  case 1: {
                     Context context = getContext ();
                     subtitleText = context != null ? context.getString (R.string.wireless_robot_connection_pref_title) : null;
                     break;
                  }
                  default:
                     subtitleText = "";
               }
            }

            subtitle.setText (subtitleText);

            ImageView illustration = illustrationView;
            // Stays 0 for a missing or unknown mode, which clears the image.
            int res = 0;

            if ( dectMode != null ) {
               switch ( dectMode.ordinal () ) {
                  case 0:
                     res = R.drawable.neckstrap_illustration;
                     break;
                  case 1:
                     res = R.drawable.desk_illustration;
                     break;
                  default:
               }
            }

            illustration.setImageResource (res);

            // A link that reports not connected closes the dialog.
            if ( !info.isConnected ) dismiss ();
         }
      });

      // Lets the store close the dialog from outside by setting showLink to false.
      DeviceStateStore.getInstance ().showLink.observe (getViewLifecycleOwner (), new Observer<Boolean> () {
         @Override
         public void onChanged (Boolean showLink) {
            if ( !showLink ) dismiss ();
         }
      });
      return view;
   }


   public final void showIfNotShown (FragmentManager manager) {
      LinkDialogFragment dialog;

      dialog = findDialog (manager);
      // Skips showing if a fragment with TAG exists and still has a dialog; a found fragment
      // without a dialog does not stop a new one.
      if ( dialog != null && dialog.getDialog () != null ) return;
      show (manager, TAG);
   }


   @Override
   public void onDestroyView () {
      super.onDestroyView ();
   }


   /**
    * With true the choices and illustration are hidden and the progress bar shown; false reverses
    * this, with the progress bar GONE so it takes no space.
    */
   static public final void updateViews (LinkDialogFragment dialog, boolean showAnimation) {
      dialog.changeText.setVisibility (showAnimation ? View.INVISIBLE : View.VISIBLE);
      dialog.keepText.setVisibility (showAnimation ? View.INVISIBLE : View.VISIBLE);
      dialog.illustrationView.setVisibility (showAnimation ? View.INVISIBLE : View.VISIBLE);
      dialog.progressBar.setVisibility (showAnimation ? View.VISIBLE : View.GONE);
   }


   public LinkDialogFragment () {
      super ();

      stateLiveData = DeviceStateStore.getInstance ().linkState;
   }



   /**
    * Returns the fragment under TAG only if it is a LinkDialogFragment, else null.
    */
   static public final LinkDialogFragment findDialog (FragmentManager manager) {
      Fragment fragment;

      fragment = manager.findFragmentByTag (TAG);

      return fragment instanceof LinkDialogFragment ? (LinkDialogFragment)fragment : null;
   }
}

/*
 * Shows an intro popup as a dialog with three buttons: close, continue and learn more. Close and
 * continue both dismiss the dialog. Learn more opens a URL taken from string resources in whatever
 * activity handles a view intent, and shows a toast when none exists. The dialog is built without
 * a title and cannot be cancelled by touching outside it. Its size and transparent background are
 * set again on every resume. Button lookups go through a per-fragment id-to-view cache, which is
 * emptied when the view is destroyed.
 */
package app.capture3;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.melvofen.android.R;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class IntroMcDialogFragment extends DialogFragment {
   /**
    * Maps a view id to the view found for it; created lazily by findCachedViewById and cleared in
    * onDestroyView so views from a destroyed hierarchy are never returned after the view is
    * recreated.
    */
   public HashMap viewCache;
   public static final String TAG = IntroMcDialogFragment.class.getName();
   public static final IntroMcDialogFragment Companion = null;

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      Dialog dialog = super.onCreateDialog(savedInstanceState);
      Intrinsics.checkNotNullExpressionValue(dialog, "super.onCreateDialog(savedInstanceState)");
      // Only outside touches are blocked; the back key still cancels because setCancelable is left
      // at its default.
      dialog.setCanceledOnTouchOutside(false);
      Window window = dialog.getWindow();
      if(window != null) {
         // Feature 1 is the window's no-title feature, and requestFeature must run before content
         // is added, which is why it happens here and not in onCreateView.
         window.requestFeature(1);
      }

      return dialog;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      Intrinsics.checkNotNullParameter(inflater, "inflater");
      View view = inflater.inflate(R.layout.intro_mc_dialog_fragment, container, false);
      Intrinsics.checkNotNullExpressionValue(view, "inflater.inflate(R.layou\u2026agment, container, false)");
      return view;
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // Clearing after super keeps the cache from holding views whose hierarchy is gone; the next
      // lookup rebuilds entries from the new view.
      HashMap viewCache = this.viewCache;
      if(viewCache != null) {
         viewCache.clear();
      }

   }

   @Override
   public void onResume() {
      Dialog dialog = this.getDialog();
      if(dialog != null) {
         Window window = dialog.getWindow();
         if(window != null) {
            // Width and height come from dimension resources, so the popup keeps a fixed pixel
            // size per device configuration rather than wrapping its content.
            window.setLayout(this.getResources().getDimensionPixelSize(R.dimen.intro_mc_dialog_width), this.getResources()
                    .getDimensionPixelSize(R.dimen.intro_mc_dialog_height));
         }
      }

      Dialog currentDialog = this.getDialog();
      if(currentDialog != null) {
         Window window = currentDialog.getWindow();
         if(window != null) {
            // Colour 0 is fully transparent, so only the layout's own background is visible around
            // the content.
            window.setBackgroundDrawable(new ColorDrawable(0));
         }
      }

      super.onResume();
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      Intrinsics.checkNotNullParameter(view, "view");
      // The lookups below go through getView(), which returns the view inflated in onCreateView by
      // this point, so the casts receive real views.
      super.onViewCreated(view, savedInstanceState);
      ((ImageView)this.findCachedViewById(R.id.closeButton)).setOnClickListener(new OnClickListener() {
         @Override
         public final void onClick(View it) {
            IntroMcDialogFragment.this.dismiss();
         }
      });
      ((Button)this.findCachedViewById(R.id.learnMoreButton)).setOnClickListener(new OnClickListener() {
         @Override
         public final void onClick(View it) {
            Context context = IntroMcDialogFragment.this.requireContext();
            Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
            // The target address lives in a string resource, so it can vary by locale or build
            // without code changes.
            String url = IntroMcDialogFragment.this.getResources().getString(R.string.mc_intro_popup_url);
            Intrinsics.checkNotNullExpressionValue(url, "resources.getString(R.string.mc_intro_popup_url)");
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(url, "url");
            try {
               Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
               // The value is the new-task flag, which lets the activity start from a plain
               // Context that is not itself an activity.
               intent.setFlags(268435456);
               context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
               // With no app able to handle the view intent, startActivity throws and a short
               // toast is shown instead of crashing.
               Toast.makeText(context, R.string.no_browser_found, 0).show();
            }

         }
      });
      ((Button)this.findCachedViewById(R.id.continueButton)).setOnClickListener(new OnClickListener() {
         @Override
         public final void onClick(View it) {
            IntroMcDialogFragment.this.dismiss();
         }
      });
   }

   /**
    * Returns the cached view when present; otherwise searches the current root view and caches the
    * result. With no root view yet it returns null and caches nothing. A null found for an id is
    * stored but looks the same as a miss, so that id is searched again on each call.
    */
   public View findCachedViewById(int id) {
      if(this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View cached = (View)this.viewCache.get(id);
      View result = cached;
      if(cached == null) {
         cached = this.getView();
         if(cached == null) {
            return null;
         }

         result = cached.findViewById(id);
         this.viewCache.put(id, result);
      }

      return result;
   }

}

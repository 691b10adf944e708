/*
 * Wraps an inflated cancel/share toolbar layout and keeps references to its cancel and share text
 * views. bind finds the children under a given root and hands them to the constructor. The
 * constructor only stores what bind found.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melvofen.android.R;

import androidx.viewbinding.ViewBindings;

public final class CancelShareToolbar {
    public final TextView cancelButton;
    public final TextView shareButton;


    /**
     * Both branches of the variant check store the same two views, so variant, the title view and
     * both root arguments do not change the resulting object.
     */
    public CancelShareToolbar(ConstraintLayout rootParam, TextView cancelButton, TextView shareButton, TextView textActionbarTitleParam, ConstraintLayout rootAgainParam, int variant) {
        if (variant != 1) {
            this.cancelButton = cancelButton;
            this.shareButton = shareButton;
            return;
        }
        this.cancelButton = cancelButton;
        this.shareButton = shareButton;
    }




    public static CancelShareToolbar bind(View view) {
        // id is reassigned before each lookup, so the exception names the first child that is
        // absent. For example, if btn_cancel is found but btn_share is not, the message carries
        // the btn_share resource name.
        int id = R.id.btn_cancel;
        TextView btnCancel = (TextView) ViewBindings.findChildViewById(view, R.id.btn_cancel);
        if (btnCancel != null) {
            id = R.id.btn_share;
            TextView btnShare = (TextView) ViewBindings.findChildViewById(view, R.id.btn_share);
            if (btnShare != null) {
                id = R.id.text_actionbar_title;
                TextView textTitle = (TextView) ViewBindings.findChildViewById(view, R.id.text_actionbar_title);
                if (textTitle != null) {
                    // The root is cast without a type check, so a root that is not a
                    // ConstraintLayout fails with ClassCastException.
                    ConstraintLayout rootAgain = (ConstraintLayout) view;
                    return new CancelShareToolbar((ConstraintLayout) view, btnCancel, btnShare, textTitle, rootAgain, 0);
                }
            }
        }
        String string = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(string));
    }

}

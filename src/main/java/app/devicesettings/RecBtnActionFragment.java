/*
 * Dialog screen where the user chooses whether the record button works as start/stop or as
 * start/pause/resume. The choice is a boolean in the default SharedPreferences under
 * pause_btn_visible_pref_key; true means start/pause/resume and the default is false. onCreateView
 * builds the view binding. onViewCreated loads the stored choice, shows the matching icon and
 * wires the two option rows to applyPauseState, which saves the new choice and swaps the icons.
 * applyPauseState relies on binding and sharedPreferences, which onCreateView and onViewCreated
 * set in that order.
 */
package app.devicesettings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.databinding.RecBtnActionBinding;
import app.ui.base2.BaseDialogFragment;

import com.melvofen.android.R;

import androidx.viewbinding.ViewBindings;

public final class RecBtnActionFragment extends BaseDialogFragment  {

    public static final String TAG = RecBtnActionFragment.class.getName();
    public static final RecBtnActionFragment companion = null;
    /**
     * Set in onCreateView; every later step reads views through it.
     */
    public RecBtnActionBinding binding;
    /**
     * Set in onViewCreated, before the click handlers that write through it are attached.
     */
    public SharedPreferences sharedPreferences;

    @Override
    public void onViewDestroyed() {
    }

    // Stores the choice and shows the icon of the selected action
    public static final void applyPauseState(final RecBtnActionFragment recBtnActionFragment, final boolean b) {
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        recBtnActionFragment.sharedPreferences.edit().putBoolean(recBtnActionFragment.getString(R.string.pause_btn_visible_pref_key), b).apply();
        final View iconStartStop = recBtnActionFragment.binding.iconStartStop;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(iconStartStop, "binding.iconStartStop");
        int visibility;
        // Exactly one of the two icons is shown.
        if (b) {
            visibility = View.GONE;
        } else {
            visibility = View.VISIBLE;
        }
        iconStartStop.setVisibility(visibility);
        final View iconStartPauseResume = recBtnActionFragment.binding.iconStartPauseResume;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(iconStartPauseResume, "binding.iconStartPauseResume");
        int visibility2;
        if (b) {
            visibility2 = View.VISIBLE;
        } else {
            visibility2 = View.GONE;
        }
        iconStartPauseResume.setVisibility(visibility2);
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        // Inflated with no parent and not attached; the returned root is attached by the fragment
        // framework, so layout attributes on the root are not resolved against a container here.
        final View inflate = layoutInflater.inflate(R.layout.fragment_rec_btn_action, null, false);
        // id always holds the ID currently being looked up, so a failed lookup reports that view's
        // resource name in the exception below.
        int id = R.id.icon_start_pause_resume;
        final ImageView imageView = (ImageView) ViewBindings.findChildViewById(inflate, R.id.icon_start_pause_resume);
        if (imageView != null) {
            id = R.id.icon_start_stop;
            final ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(inflate, R.id.icon_start_stop);
            if (imageView2 != null) {
                // The toolbar back icon and title are looked up without a check. They may be null
                // in the binding and never trigger the exception.
                final ImageView imageView3 = (ImageView) ViewBindings.findChildViewById(inflate, R.id.icon_toolbar_back);
                id = R.id.line1;
                final View line = ViewBindings.findChildViewById(inflate, R.id.line1);
                if (line != null) {
                    id = R.id.text_start_pause_resume;
                    final TextView textView = (TextView) ViewBindings.findChildViewById(inflate, R.id.text_start_pause_resume);
                    if (textView != null) {
                        id = R.id.text_start_stop;
                        final TextView textView2 = (TextView) ViewBindings.findChildViewById(inflate, R.id.text_start_stop);
                        if (textView2 != null) {
                            final TextView textView3 = (TextView) ViewBindings.findChildViewById(inflate, R.id.text_toolbar_title);
                            id = R.id.view_start_pause_resume;
                            final View viewStartPauseResume = ViewBindings.findChildViewById(inflate, R.id.view_start_pause_resume);
                            if (viewStartPauseResume != null) {
                                id = R.id.view_start_stop;
                                final View viewStartStop = ViewBindings.findChildViewById(inflate, R.id.view_start_stop);
                                if (viewStartStop != null) {
                                    final ConstraintLayout constraintLayout = (ConstraintLayout) inflate;
                                    this.binding = new RecBtnActionBinding(constraintLayout, imageView, imageView2, imageView3, line, textView, textView2, textView3, viewStartPauseResume, viewStartStop);
                                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(constraintLayout, "binding.root");
                                    return constraintLayout;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a required view is missing; the message names the resource held in id.
        final String resourceName = inflate.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on each resume, so the title is restored when the user returns to this screen.
        this.setToolbarTitle(R.string.marker_rec_button);
    }

    @Override
    public void onViewCreated(final View view, final Bundle bundle) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        final SharedPreferences preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this.requireContext());
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(preferences, "PreferenceManager.getDef\u2026erences(requireContext())");
        this.sharedPreferences = preferences;
        // Opening the screen only reads the choice. Nothing is written until an option row is
        // tapped.
        final boolean pauseVisible = preferences.getBoolean(this.getString(R.string.pause_btn_visible_pref_key), false);
        // Uses the same visibility rule as applyPauseState: iconStartStop shows for false,
        // iconStartPauseResume for true.
        final View iconStartStop = this.binding.iconStartStop;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(iconStartStop, "binding.iconStartStop");
        int visibility;
        if (pauseVisible) {
            visibility = View.GONE;
        }
        else {
            visibility = View.VISIBLE;
        }
        iconStartStop.setVisibility(visibility);
        final View iconStartPauseResume = this.binding.iconStartPauseResume;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(iconStartPauseResume, "binding.iconStartPauseResume");
        int visibility2;
        if (pauseVisible) {
            visibility2 = View.VISIBLE;
        }
        else {
            visibility2 = View.GONE;
        }
        iconStartPauseResume.setVisibility(visibility2);
        ((View) this.binding.viewStartStop).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                // Choosing start/stop stores false.
                applyPauseState(RecBtnActionFragment.this, false);
            }
        });
        ((View) this.binding.viewStartPauseResume).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                // Choosing start/pause/resume stores true.
                applyPauseState(RecBtnActionFragment.this, true);
            }
        });

        final ImageView imageView = (ImageView) this.binding.iconToolbarBack;
        // The back icon is optional in the binding, so its click handler is attached only when the
        // view exists.
        if (imageView != null) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View view) {
                    RecBtnActionFragment.this.dismissDialogOrBack();
                }
            });
        }
    }
}

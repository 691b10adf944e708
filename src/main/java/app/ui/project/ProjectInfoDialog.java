/*
 * Shows a small help dialog that explains either the session intention or video tags, chosen by a
 * string argument. The static find looks up an existing instance by TAG in a FragmentManager.
 * onCreateView inflates the layout, styles the dialog window, reads the argument into infoType and
 * fills the title and body texts. The dialog closes through its close icon or by being cancelled.
 */
package app.ui.project;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.melvofen.android.R;

import kotlin.jvm.internal.Intrinsics;

public final class ProjectInfoDialog extends DialogFragment {

    public static final ProjectInfoDialog Companion = null;
    /**
     * find searches the FragmentManager for a fragment under this tag.
     */
    public static final String TAG = ProjectInfoDialog.class.getSimpleName();
    /**
     * Defaults to "TAG" and is replaced in onCreateView. Any value other than "INTENTION" selects
     * the video tags texts.
     */
    public String infoType = "TAG";

    /**
     * Returns null both when nothing is registered under TAG and when a fragment of another type
     * holds that tag.
     */
    public static final ProjectInfoDialog find(FragmentManager fragmentManager) {
        Fragment fragment = fragmentManager.findFragmentByTag(TAG);
        return fragment instanceof ProjectInfoDialog ? (ProjectInfoDialog) fragment : null;
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        View inflate = layoutInflater.inflate(R.layout.dialog_project_screen_info, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "inflater.inflate(R.layou\u2026n_info, container, false)");
        // Window styling runs only when the dialog and its window exist, that is, when the
        // fragment is shown as a dialog rather than embedded.
        if (!(getDialog() == null || (getDialog() != null && getDialog().getWindow() == null))) {
            Dialog dialog = getDialog();
            Window window2;
            if (!(dialog == null || (window2 = dialog.getWindow()) == null)) {
                window2.setBackgroundDrawable(new ColorDrawable(0));
            }
            Dialog dialog2 = getDialog();
            Window window;
            if (!(dialog2 == null || (window = dialog2.getWindow()) == null)) {
                // Window features must be requested before content is set on the dialog, which
                // happens after this view is returned.
                window.requestFeature(1);
            }
        }
        Bundle arguments = getArguments();
        String type = "TAG";
        if (arguments != null) {
            // The key comes from a string resource. A missing bundle or missing entry leaves
            // infoType as "TAG".
            String argument = arguments.getString(getString(R.string.project_info_type_key), "TAG");
            if (argument != null) {
                type = argument;
            }
        }
        this.infoType = type;
        View findViewById = inflate.findViewById(R.id.title_dialog_project_screen_info);
        Intrinsics.checkNotNullExpressionValue(findViewById, "view.findViewById(R.id.t\u2026alog_project_screen_info)");
        TextView textView = (TextView) findViewById;
        View findViewById2 = inflate.findViewById(R.id.text_dialog_project_screen_info);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "view.findViewById(R.id.t\u2026alog_project_screen_info)");
        TextView textView2 = (TextView) findViewById2;
        View findViewById3 = inflate.findViewById(R.id.img_close_dialog_project_screen_info);
        Intrinsics.checkNotNullExpressionValue(findViewById3, "view.findViewById(R.id.i\u2026alog_project_screen_info)");
        ImageView imageView = (ImageView) findViewById3;
        // Title and body use the same test, so they always describe the same topic.
        String string = Intrinsics.areEqual(this.infoType, "INTENTION") ? getString(R.string.intention_for_session) : getString(R.string.video_tags);
        Intrinsics.checkNotNullExpressionValue(string, "getString(textId)");
        textView.setText(string);
        String string2 = Intrinsics.areEqual(this.infoType, "INTENTION") ? getString(R.string.intention_text) : getString(R.string.video_tags_text);
        Intrinsics.checkNotNullExpressionValue(string2, "getString(textId)");
        textView2.setText(string2);
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                ProjectInfoDialog.this.dismiss();
            }
        });
        // Also allows cancelling with the back button, besides the close icon.
        setCancelable(true);
        return inflate;
    }
}

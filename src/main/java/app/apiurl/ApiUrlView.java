/*
 * Inflates the API URL layout into itself and provides requestApiUrlSwitch, the shared path by
 * which the text field and the preset URL buttons ask to switch the API URL. It shows a yes/no
 * confirmation dialog whose positive callback is an ApiUrlSwitchTask carrying this view and the
 * URL.
 */
package app.apiurl;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import com.melvofen.android.R;

import app.dialog2.ConfirmDialogFragment;

import java.lang.ref.WeakReference;

public final class ApiUrlView extends ConstraintLayout {
    public WeakReference<FragmentManager> fragmentRef = new WeakReference<>(null);
    public WeakReference<Activity> activityRef = new WeakReference<>(null);

    public ApiUrlView(Context context, AttributeSet attrs, int defaultStyle, int defaultStyleRes) {
        super(context, attrs, (defaultStyleRes & 4) != 0 ? 0 : defaultStyle);
        ViewGroup.inflate(context, R.layout.view_api_url, this);
    }

    public static final void requestApiUrlSwitch(ApiUrlView view, String url) {
        FragmentManager manager = view.fragmentRef.get();
        // Both references start empty, so until a fragment manager is stored, or after it is
        // collected, the request is silently dropped.
        if (manager != null) {
            ConfirmDialogFragment.ConfirmDialogBuilder dialog = new ConfirmDialogFragment.ConfirmDialogBuilder();
            dialog.setTitle(R.string.switch_staging);
            dialog.setMessage(R.string.switch_staging_message);
            dialog.setPositiveButton(R.string.yes);
            dialog.setNegativeButton(R.string.no);
            dialog.setPositiveCallback(new ApiUrlSwitchTask(view, url));
            dialog.build().showDialog(manager);
        }

    }
}

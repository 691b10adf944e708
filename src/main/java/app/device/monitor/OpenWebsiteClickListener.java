/*
 * Opens the URL from the melvofen_com_url string resource when a view in the robot settings
 * fragment is clicked, using whatever app handles a VIEW intent. If no app can handle it, a toast
 * with the no_browser_found message appears instead of letting the exception escape.
 */
package app.device.monitor;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.melvofen.android.R;
import com.melvofen.android.robot.RobotSettingsFragment;

public final class OpenWebsiteClickListener implements View.OnClickListener {
    public final RobotSettingsFragment fragment;

    public OpenWebsiteClickListener(RobotSettingsFragment robotSettingsFragment) {
        this.fragment = robotSettingsFragment;
    }

    @Override
    public final void onClick(View view) {
        RobotSettingsFragment robotSettingsFragment = this.fragment;
        // requireContext throws if the fragment is no longer attached, so a click after detachment
        // fails here.
        Context contextRequireContext = robotSettingsFragment.requireContext();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(contextRequireContext, "requireContext()");
        String string = this.fragment.getResources().getString(R.string.melvofen_com_url);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(string, "resources.getString(R.string.melvofen_com_url)");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(contextRequireContext, "context");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(string, "url");
        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(string));
            // setFlags replaces all flags on the intent with this single value instead of adding
            // to them.
            intent.setFlags(268435456);
            contextRequireContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(contextRequireContext, R.string.no_browser_found, 0).show();
        }
    }
}

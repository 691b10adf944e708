package app.settings;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.melvofen.android.R;

/**
 * Tap on the app version row. While the Play update check reports an update (the row's badge is
 * shown), opens the app's store page; otherwise does nothing.
 */
public final class AppVersionClickListener implements View.OnClickListener {
    public final AboutFragment fragment;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        if (this.fragment.hasUpdates) {
            String url = this.fragment.getString(R.string.template_market_app_link, this.fragment.requireContext().getPackageName());
            this.fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    public AppVersionClickListener(AboutFragment aboutFragment) {
        this.fragment = aboutFragment;
    }
}

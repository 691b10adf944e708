/*
 * Each click sends one fixed release-stage API URL to ApiUrlView.requestApiUrlSwitch, so the
 * switch still waits for confirmation.
 */
package app.apiurl;

import android.view.View;

public final class ReleaseUrlClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View it) {
        ApiUrlView.requestApiUrlSwitch(owner, "https://release.stage.product.example/api/v5/");
    }
    public final ApiUrlView owner;
    public ReleaseUrlClickListener(ApiUrlView owner) {
        this.owner = owner;
    }
}

/*
 * Each click sends one fixed development-stage API URL to ApiUrlView.requestApiUrlSwitch, so the
 * switch still waits for confirmation.
 */
package app.apiurl;

import android.view.View;

public final class DevUrlClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View it) {
        ApiUrlView.requestApiUrlSwitch(owner, "https://dev.stage.product.example/api/v5/");
    }
    public final ApiUrlView owner;
    public DevUrlClickListener(ApiUrlView owner) {
        this.owner = owner;
    }
}

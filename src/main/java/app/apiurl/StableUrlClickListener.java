/*
 * Each click sends one fixed stable-stage API URL to ApiUrlView.requestApiUrlSwitch, so the switch
 * still waits for confirmation.
 */
package app.apiurl;

import android.view.View;

public final class StableUrlClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View it) {
        ApiUrlView.requestApiUrlSwitch(owner, "https://stable.stage.product.example/api/v5/");
    }
    public final ApiUrlView owner;
    public StableUrlClickListener(ApiUrlView owner) {
        this.owner = owner;
    }
}

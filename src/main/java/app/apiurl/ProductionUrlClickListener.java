/*
 * Each click sends one fixed non-staging API URL to ApiUrlView.requestApiUrlSwitch, so the switch
 * still waits for user confirmation.
 */
package app.apiurl;

import android.view.View;

public final class ProductionUrlClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View it) {
        ApiUrlView.requestApiUrlSwitch(owner, "https://cloud.product.example/api/v5/");
    }
    public final ApiUrlView owner;
    public ProductionUrlClickListener(ApiUrlView owner) {
        this.owner = owner;
    }
}

/*
 * Wraps the inflated final-slide view for the pager and keeps no references to its child views.
 */
package app.onboarding.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class FinalSlideHolder extends RecyclerView.ViewHolder {
    public FinalSlideHolder(View itemView) {
        super(itemView);
    }
}

/*
 * Raises a view's elevation to login_edit_active_elevation while it has focus and lowers it to
 * login_edit_inactive_elevation when focus leaves. Both dimensions are read from resources on
 * every change, and a null view or context is ignored.
 */
package app.login;

import android.content.Context;
import android.view.View;

import com.melvofen.android.R;

public final class FocusElevationListener implements View.OnFocusChangeListener {
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (view != null) {
            Context context = view.getContext();
            if (context != null) {
                float inactiveElevation = context.getResources().getDimension(R.dimen.login_edit_inactive_elevation);
                float activeElevation = context.getResources().getDimension(R.dimen.login_edit_active_elevation);
                if (hasFocus) {
                    view.setElevation(activeElevation);
                } else {
                    view.setElevation(inactiveElevation);
                }
            }
        }
    }
}

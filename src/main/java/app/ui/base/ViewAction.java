/*
 * Base for actions that apply themselves to an Android View passed to bind.
 */
package app.ui.base;

import android.view.View;

public abstract class ViewAction {
    public abstract void bind(View view);
}

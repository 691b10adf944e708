/*
 * Looks up a view by id inside a popup window's content view, returning null when no view has that
 * id.
 */
package priteto;

import android.view.View;
import android.widget.PopupWindow;

public final class PopupViewUtils {

    public static View findPopupView(PopupWindow popupWindow, String contentViewName, int id) {
        View contentView = popupWindow.getContentView();
        return contentView.findViewById(id);
    }
}

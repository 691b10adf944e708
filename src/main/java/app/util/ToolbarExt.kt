package app.util

import androidx.appcompat.widget.Toolbar

/**
 * Shows or hides every item of the toolbar's menu; the toolbar itself stays as it is.
 */
fun Toolbar.setItemsVisible(visible: Boolean) {
    for (i in 0 until menu.size()) {
        menu.getItem(i).isVisible = visible
    }
}

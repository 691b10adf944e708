/*
 * Keeps a single popupShown flag that, as a ViewModel, survives configuration changes.
 */
package priteto;

import androidx.lifecycle.ViewModel;

public final class MarkerPopupViewModel extends ViewModel {
    public boolean popupShown;
}

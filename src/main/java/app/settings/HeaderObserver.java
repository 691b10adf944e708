/*
 * Mediator observer that rebuilds the primary-marker header entry through the view model each time
 * its source emits, then stores it in the target.
 */
package app.settings;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

public final class HeaderObserver<T> implements Observer {
    public final MediatorLiveData target;
    public final SettingsViewModel viewModel;

    public HeaderObserver(MediatorLiveData target, SettingsViewModel viewModel) {
        this.target = target;
        this.viewModel = viewModel;
    }

    @Override
    public void onChanged(Object it) {
        this.target.setValue(this.viewModel.buildHeaderItem());
    }
}

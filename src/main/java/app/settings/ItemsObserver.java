/*
 * Mediator observer that rebuilds the whole secondary-marker row list through the view model each
 * time its source emits, ignoring the emitted value.
 */
package app.settings;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

public final class ItemsObserver<T> implements Observer {
    public final MediatorLiveData target;
    public final SettingsViewModel viewModel;

    public ItemsObserver(MediatorLiveData target, SettingsViewModel viewModel) {
        this.target = target;
        this.viewModel = viewModel;
    }

    @Override
    public void onChanged(Object it) {
        target.setValue(viewModel.buildItems());
    }
}

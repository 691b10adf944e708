/*
 * Mediator observer that recomputes the view model's marker count whenever the watched source
 * emits, then sets it on the target.
 */
package app.settings;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

public final class CountObserver<T> implements Observer {
    public final MediatorLiveData target;
    public final SettingsViewModel viewModel;

    public CountObserver(MediatorLiveData target, SettingsViewModel viewModel) {
        this.target = target;
        this.viewModel = viewModel;
    }

    @Override
    public void onChanged(Object it) {
        // The emitted value is unused.
        target.setValue(viewModel.countItems());
    }
}

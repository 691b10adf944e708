/*
 * Mediator observer that sets the title from the stored base entry's name whenever the session
 * emits.
 */
package app.settings;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.melvofen.android.utils.DevicePrefs;

public final class TitleObserver<T> implements Observer {
    public final MediatorLiveData target;
    public final SettingsViewModel viewModel;

    public TitleObserver(MediatorLiveData target, SettingsViewModel viewModel) {
        this.target = target;
        this.viewModel = viewModel;
    }

    @Override
    public void onChanged(Object it) {
        String name = DevicePrefs.getBase().name;
        // A null name becomes an empty string, so the title value itself is never null.
        target.setValue(name == null ? "" : name);
    }
}

/*
 * Forwards each observed value, which must be a Boolean or null, into target. DeviceViewModel uses
 * this to mirror DeviceStateStore.enabled into updateAvailable.
 */
package app.devicesettings;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

// Passes every value on to the target
public final class MediatorForwarder<T> implements Observer {

    public final MediatorLiveData target;

    public MediatorForwarder(MediatorLiveData target) {
        this.target = target;
    }

    @Override
    public void onChanged(final Object o) {
        final Boolean b = (Boolean) o;
        target.setValue(b);
    }
}

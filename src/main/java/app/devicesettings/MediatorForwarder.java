package app.devicesettings;

import androidx.lifecycle.r_2;
import androidx.lifecycle.u_2;

// Passes every value on to the target
public final class MediatorForwarder<T> implements u_2 {

    public final r_2 target;

    public MediatorForwarder(r_2 target) {
        this.target = target;
    }

    @Override
    public void d(final Object o) {
        // Values must be Boolean, or the cast fails.
        final Boolean b = (Boolean) o;
        target.i(b);
    }
}

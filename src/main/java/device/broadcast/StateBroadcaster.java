/*
 * Shares one broadcast subscription among listeners of some state. While active or while any
 * listener is present, a BroadcastRelay bound to this object is registered with the filter. Its
 * intents reach the subclass's onReceive, which can pass results to notifyListeners. Registration
 * changes only inside updateRegistration, so it must be called after changing active or the
 * listener set.
 */
package device.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashSet;
import java.util.Set;

import core.Owner;

public abstract class StateBroadcaster<StateT> {

    public BroadcastRelay receiver = null;
    public final Set<StateListener<StateT>> listeners = new HashSet<>();
    public final Owner owner;
    public final IntentFilter filter;
    public final Context context;
    public volatile boolean active = false;

    public StateBroadcaster(Owner owner, IntentFilter filter, Context context) {
        this.owner = owner;
        this.filter = filter;
        // Keeps the application context when there is one, falling back to the given context.
        Context applicationContext = context.getApplicationContext();
        if (applicationContext != null) {
            context = applicationContext;
        }
        this.context = context;
    }

    public final synchronized void notifyListeners(StateT state) {
        // Iterates over a copy so a listener may add or remove listeners during its callback.
        for (StateListener<StateT> listener : new HashSet<>(listeners)) {
            listener.onStateChanged(state);
        }
    }

    // Registers the receiver while active or listened to, and unregisters it otherwise.
    public final void updateRegistration() {
        if ((active || !listeners.isEmpty()) && receiver == null) {
            BroadcastRelay receiver = this.receiver = new BroadcastRelay(this);
            context.registerReceiver(receiver, filter);
        }
        if (!active && listeners.isEmpty() && receiver != null) {
            context.unregisterReceiver(receiver);
            this.receiver = null;
        }
    }

    public abstract void onReceive(Context context, Intent intent);

}

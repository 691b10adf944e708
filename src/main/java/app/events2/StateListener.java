/*
 * Callbacks for an enabled flag and per-marker integer states.
 */
package app.events2;

import device.protocol.Marker;

import java.util.HashMap;

public interface StateListener {

   void onEnabledChanged (boolean enabled);

   void onStatesChanged (HashMap<Marker, Integer> states);
}

/*
 * Contract for creating an Event and returning telemetry payloads for a given event.
 */
package app.json;

import java.util.Collection;

import app.telemetry.Event;
import app.telemetry.payload.TelemetryPayload;

public interface ItemProvider {
    Collection<TelemetryPayload> fetchItems(Event message);

    Event create();
}

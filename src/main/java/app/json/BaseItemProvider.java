/*
 * Default ItemProvider whose fetchItems returns an immutable empty list for any event; subclasses
 * must still supply create().
 */
package app.json;

import app.telemetry.payload.TelemetryPayload;
import java.util.Collection;
import java.util.Collections;
import app.telemetry.Event;

public abstract class BaseItemProvider implements ItemProvider {
    @Override
    public Collection<TelemetryPayload> fetchItems(Event event) {
        return Collections.emptyList();
    }
}

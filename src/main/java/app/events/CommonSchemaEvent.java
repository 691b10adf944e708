/*
 * Telemetry payload whose event name is the fixed string commonSchemaEvent.
 */
package app.events;

import app.telemetry.payload.TelemetryPayload;

public class CommonSchemaEvent extends TelemetryPayload {

    @Override
    public String getEventName() {
        return "commonSchemaEvent";
    }
}

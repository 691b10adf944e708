/*
 * Subclass of z4.a_2 whose a() returns "startSession"; nothing else is added.
 */
package app.telemetry;

public class StartSessionItem extends z4.a_2 {
    @Override
    public String a() {
        return "startSession";
    }
}

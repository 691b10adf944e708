/*
 * NamedItem whose a() returns "page", adding no fields of its own.
 */
package app.telemetry;

public class PageItem extends NamedItem {
    @Override
    public String a() {
        return "page";
    }
}

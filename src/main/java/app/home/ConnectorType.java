/*
 * Names the kinds of connector as constants with no fields or behaviour.
 */
package app.home;

public enum ConnectorType {
    BASE,
    LINK,
    MARKERS,
    USB,
    SPEAKER,
    HEADPHONES
}

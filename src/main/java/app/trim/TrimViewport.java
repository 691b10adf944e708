/*
 * Mutable statics shared across the package; selectedMode starts at -1, both origins at 0.
 */
package app.trim;

public final class TrimViewport {
    public static int originX = 0;
    public static int originY = 0;
    public static int selectedMode = -1;
}

/*
 * Holds one static e_2 instance, created once with the argument 3, for shared use.
 */
package app.config;

import g2.e_2;

public final class SharedSettings {
    public static final e_2 instance = new e_2(3);

}

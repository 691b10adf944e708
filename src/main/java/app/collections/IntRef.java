package app.collections;

import java.io.Serializable;

/**
 * Mutable int box that lets code share and update one counter.
 */
public final class IntRef implements Serializable {
    public int element;

    @Override
    public String toString() {
        return String.valueOf(this.element);
    }
}

package app.collections;

import java.io.Serializable;

/**
 * Mutable long box that lets code share and update one value.
 */
public final class LongRef implements Serializable {
    public long element;

    @Override
    public String toString() {
        return String.valueOf(this.element);
    }
}

package app.collections;

import java.io.Serializable;

/**
 * Mutable object box; toString prints "null" while element is null.
 */
public final class ObjectRef<T> implements Serializable {
    public T element;

    @Override
    public String toString() {
        return String.valueOf(this.element);
    }
}

/*
 * Walks an array from the front through a public index cursor and refuses removal. It implements
 * KMappedMarker, so it is marked read-only alongside the other marked types.
 */
package app.collections;

import markers.KMappedMarker;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class ArrayIterator<T> implements Iterator<T>, KMappedMarker {

    /**
     * Starts at 0 and is the only state hasNext and next use, so writing it moves the iterator.
     */
    public int index;
    /**
     * Holds the caller's array itself, so later writes to that array are seen by iteration.
     */
    public final T[] array;

    public ArrayIterator(T[] array) {
        this.array = array;
    }

    @Override
    public boolean hasNext() {
        return this.index < this.array.length;
    }

    @Override
    public T next() {
        try {
            T[] tArr = this.array;
            int i = this.index;
            this.index = i + 1;
            return tArr[i];
        } catch (ArrayIndexOutOfBoundsException e) {
            // Undoes the increment so a failed call leaves the cursor unchanged: with length 2 and
            // index 2, index briefly becomes 3, then goes back to 2.
            this.index--;
            throw new NoSuchElementException(e.getMessage());
        }
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}

/*
 * Walks any array, primitive or object, by reflection and returns each element as an Object,
 * boxing primitives; for int[]{1,2}, next gives Integer 1 and then Integer 2.
 */
package describe.adapt;

import java.lang.reflect.Array;
import java.util.Iterator;

public class ArrayIterator implements Iterator<Object> {
    private int i = 0;
    private final Object array;

    public ArrayIterator(Object array) {
        if (!array.getClass().isArray()) {
            throw new IllegalArgumentException("not an array");
        }

        this.array = array;
    }

    @Override
    public boolean hasNext() {
        return i < Array.getLength(array);
    }

    @Override
    public Object next() {
        return Array.get(array, i++);
    }

    @Override
    public void remove() {
        // Arrays have a fixed length, so removal is refused.
        throw new UnsupportedOperationException("cannot remove items from an array");
    }
}

package sg.bigo.crashreporter.base;

import java.util.LinkedList;

/**
 * A list that keeps only its newest maxSize items: adding to a full list drops the oldest.
 */
public class BoundedLinkedList<E> extends LinkedList<E> {

    private final int maxSize;

    public BoundedLinkedList(int maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    public boolean add(E item) {
        if (size() == maxSize) {
            removeFirst();
        }
        return super.add(item);
    }
}

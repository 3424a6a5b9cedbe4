/*
 * Wraps each element of another iterator in a ValueDescriber as it is read, so BaseDescription can
 * print array items through appendValue.
 */
package describe.adapt;

import describe.SelfDescribing;

import java.util.Iterator;

public class DescribingIterator<T> implements Iterator<SelfDescribing> {
    private Iterator<T> i;

    public DescribingIterator(Iterator<T> i) {
        this.i = i;
    }

    @Override
    public boolean hasNext() {
        return i.hasNext();
    }

    @Override
    public void remove() {
        i.remove();
    }

    @Override
    public SelfDescribing next() {
        return new ValueDescriber<T>(i.next());
    }
}

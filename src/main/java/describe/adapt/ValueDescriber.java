/*
 * Describes one stored value by passing it to appendValue, so the formatting depends on the type
 * of that value.
 */
package describe.adapt;

import describe.Description;
import describe.SelfDescribing;

public class ValueDescriber<T> implements SelfDescribing {
    private T value;

    public ValueDescriber(T value) {
        this.value = value;
    }

    @Override
    public void describeTo(Description description) {
        description.appendValue(value);
    }

}

package describe;

import describe.adapt.ArrayIterator;
import describe.adapt.DescribingIterator;

import java.util.Iterator;

/**
 * Subclasses only supply appendChar. Every other append here ends up as single characters passed
 * through it.
 */
public abstract class BaseDescription implements Description {

    /**
     * Appends a String to the description.
     *
     * @param str The String to be appended
     */
    @Override
    public Description appendText(String str) {
        appendRaw(str);
        return this;
    }

    @Override
    public Description appendSelfDescribing(SelfDescribing selfDescribing) {
        selfDescribing.describeTo(this);
        return this;
    }

    /**
     * Wraps each element in a ValueDescriber, so list items get the same formatting as
     * appendValue.
     */
    private <T> Description appendIterator(String start, String separator, String end,  Iterator<T> iterator) {
        appendDescriptions(start, separator, end, new DescribingIterator(iterator));
        return this;
    }

    /**
     * Order matters: null first, then boxed types, then arrays. For example null gives null, "a"
     * gives "a" in quotes, 5 short gives <5s>, 5L gives <5L>, 1.5f gives <1.5F>, 5 gives <5>, and
     * int[]{1,2} gives [<1>, <2>].
     */
    @Override
    public Description appendValue(Object value) {
        if (value == null) {
            appendRaw("null");
        } else if (value instanceof String) {
            appendQuoted((String) value);
        } else if (value instanceof Character) {
            appendChar('"');
            appendEscaped((Character) value);
            appendChar('"');
        } else if (value instanceof Short) {
            appendChar('<');
            appendRaw(valueToString(value));
            appendRaw("s>");
        } else if (value instanceof Long) {
            appendChar('<');
            appendRaw(valueToString(value));
            appendRaw("L>");
        } else if (value instanceof Float) {
            appendChar('<');
            appendRaw(valueToString(value));
            appendRaw("F>");
        } else if (value.getClass().isArray()) {
            // Nested arrays recurse through appendValue, so each inner array is bracketed too.
            appendIterator("[", ", ", "]", new ArrayIterator(value));
        } else {
            appendChar('<');
            appendRaw(valueToString(value));
            appendChar('>');
        }
        return this;
    }

    /**
     * Appends a String to the description.
     *
     * @param str The String to be appended
     */
    protected void appendRaw(String str) {
        for (int i = 0; i < str.length(); i++) {
            appendChar(str.charAt(i));
        }
    }

    protected abstract void appendChar(char c);

    /**
     * Only the double quote, newline, carriage return and tab are escaped. Every other character,
     * backslash included, is written unchanged.
     */
    private void appendEscaped(char value) {
        switch (value){
            case '"':
                appendRaw("\\\"");
                break;
            case '\n':
                appendRaw("\\n");
                break;
            case '\r':
                appendRaw("\\r");
                break;
            case '\t':
                appendRaw("\\t");
                break;
            default:
                appendChar(value);
        }
    }

    /**
     * If toString throws, the fallback is the class name, an @ sign and the hashCode in hex, so
     * describing never fails on that value.
     */
    private String valueToString(Object value) {
        try {
            return String.valueOf(value);
        } catch (Exception e) {
            return value.getClass().getName() + "@" + Integer.toHexString(value.hashCode());
        }
    }

    private void appendQuoted(String str) {
        appendChar('"');
        for (int i = 0; i < str.length(); i++) {
            appendEscaped(str.charAt(i));
        }
        appendChar('"');
    }

    /**
     * Appends a list of objects to the description, between start and end,
     * using the separator between each item.
     *
     * @param start     String that marks start of list. e.g. "["
     * @param separator String to separate items in the list. e.g. ","
     * @param end       String that marks end of list. e.g. "]"
     * @param values    The items to describe
     */
    private Description appendDescriptions(String start, String separator, String end, Iterator<? extends SelfDescribing> values) {
        boolean separate = false;

        appendRaw(start);
        while (values.hasNext()) {
            if (separate) {
                appendRaw(separator);
            }
            SelfDescribing v = values.next();
            appendSelfDescribing(v);
            separate = true;
        }
        appendRaw(end);
        return this;
    }
}

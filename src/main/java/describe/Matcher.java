/*
 * Adds no methods; a Matcher only needs describeTo from SelfDescribing.
 */
package describe;

public interface Matcher<T> extends SelfDescribing {
}

/*
 * A predicate on one item; LogcatCollector uses it to keep or drop logcat lines.
 */
package sg.bigo.crashreporter.base;

@Deprecated
public interface Filter<T> {
    boolean apply(T item);
}

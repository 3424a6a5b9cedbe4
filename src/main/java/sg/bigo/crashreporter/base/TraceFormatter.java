/*
 * Turns a stack trace into one string, as StackTraces does for tags.
 */
package sg.bigo.crashreporter.base;

public interface TraceFormatter {
    String format(StackTraceElement[] trace);
}

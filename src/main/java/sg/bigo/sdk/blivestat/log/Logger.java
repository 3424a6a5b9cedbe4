/*
 * Receives tagged messages at four levels from LogRouter, which forwards to one installed
 * implementation.
 */
package sg.bigo.sdk.blivestat.log;

public interface Logger {
    void debug(String tag, String msg);

    void error(String tag, String msg);

    void info(String tag, String msg);

    void warn(String tag, String msg);
}

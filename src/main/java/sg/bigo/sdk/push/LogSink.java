/*
 * Pluggable output that PushSdk's log helpers use instead of android.util.Log when one is set.
 */
package sg.bigo.sdk.push;

public interface LogSink {
    int debug(String tag, String msg);

    int error(String tag, String msg);

    int info(String tag, String msg);
}

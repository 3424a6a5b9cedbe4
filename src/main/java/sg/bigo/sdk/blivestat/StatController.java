/*
 * Basic controls to start stat handling, flush it, and set its listener.
 */
package sg.bigo.sdk.blivestat;

public interface StatController {
    void flush();

    void start();

    void setListener(StatEventListener listener);
}

package sg.bigo.sdk.blivestat;

/**
 * Adds enable, priority and reporting hooks on top of StatController.
 */
public interface StatCallback extends StatController {
    void setEnabled(boolean enabled);

    void setPriority(int priority);

    void reportCode(int code, String message);

    void report(String message);
}

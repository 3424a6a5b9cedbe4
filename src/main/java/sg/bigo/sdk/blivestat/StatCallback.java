package sg.bigo.sdk.blivestat;

/**
 * Adds enable, max-requests, send-url and app-name setters on top of StatController.
 */
public interface StatCallback extends StatController {
    void setEnabled(boolean enabled);

    void setMaxRequests(int max);

    void setSendUrl(int dataType, String url);

    void setAppName(String name);
}

/*
 * Receives a named event with its string key-value attributes.
 */
package sg.bigo.sdk.push;

import java.util.Map;

public interface EventListener {

    void onEvent(String event, Map<String, String> keyValue);
}

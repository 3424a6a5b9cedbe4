/*
 * Relays broadcast messages between Dart and native code through one shared instance. Incoming
 * messages arrive from the plugin's method channel and go to each subscription whose uri matches.
 * Outgoing messages are posted on the main thread to the plugin's event sink, which exists only
 * after Dart starts listening.
 */
package sg.bigo.kyiv;

import io.flutter.plugin.common.MethodCall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sg.bigo.common.MainThreadUtils;

public class BroadcastHub {

    private BroadcastHub() {
    }

    static BroadcastHub instance = new BroadcastHub();
    KyivPlugin plugin;
    List<Subscription> subscriptions = new ArrayList<>();

    void dispatch(MethodCall call) {

        Object arguments = call.arguments;
        if (
            arguments == null ||
            !Map.class.isAssignableFrom(arguments.getClass())) return;

        // A message needs a uri key. Data may be absent, in which case subscribers receive null.
        if (((Map) call.arguments).get("uri") == null) return;
        String uri = (String) ((Map) call.arguments).get("uri");
        Object data = ((Map) call.arguments).get("data");
        for (int i = 0; i < subscriptions.size(); i++) {
            if (subscriptions.get(i).uri.equals(uri)) {
                subscriptions.get(i).callback.onMessage(data);
            }
        }
    }

    public void send(String uri, Object data) {
        MainThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Sending before Dart listens, or after it cancels, silently discards the message.
                if (plugin == null || plugin.eventSink == null) {
                    return;
                }
                Map<String, Object> message = new HashMap<>();
                message.put("uri", uri);
                message.put("data", data);
                plugin.eventSink.success(message);
            }
        });
    }

}

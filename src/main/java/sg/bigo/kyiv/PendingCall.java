/*
 * Records a call to Dart that may be queued until the Flutter app runs. Setting cancelled drops
 * the call if it is still queued, and drops any later reply.
 */
package sg.bigo.kyiv;

import io.flutter.plugin.common.MethodChannel;

import java.io.Serializable;

public class PendingCall {

    public String name;
    public Serializable arguments;
    public MethodChannel.Result result;
    public boolean cancelled = false;

    PendingCall(String name, Serializable arguments, MethodChannel.Result result) {
        this.name = name;
        this.arguments = arguments;
        this.result = result;
    }
}

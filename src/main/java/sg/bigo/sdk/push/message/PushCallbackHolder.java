/*
 * Passes each PushSdk.ServiceCallback event on to the PushListener last given to setListener.
 * Until one is set, or after null is set, events are dropped.
 */
package sg.bigo.sdk.push.message;

import androidx.annotation.Nullable;

import java.util.List;

import sg.bigo.sdk.push.PushSdk;

public class PushCallbackHolder implements PushSdk.ServiceCallback {
    /**
     * Replaced by setListener; each forwarding method checks it for null first.
     */
    private PushListener pushRegistry;

    @Override
    public void onConnected() {
        if (pushRegistry != null) pushRegistry.onConnected();
    }

    @Override
    public void onDisconnected() {
        if (pushRegistry != null) pushRegistry.onDisconnected();
    }

    @Override
    public void setListener(PushListener listener) {
        pushRegistry = listener;
    }

    @Override
    public void onOnlinePush(boolean status, @Nullable PushResponseData responseData) {
        if (pushRegistry != null) pushRegistry.onOnlinePush(status, responseData);
    }

    @Override
    public void onOfflinePush(boolean status, List<PushDataItem> items, int page) {
        if (pushRegistry != null) pushRegistry.onOfflinePush(status, items, page);
    }

}

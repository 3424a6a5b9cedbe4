package sg.bigo.sdk.push.message;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.util.List;

/**
 * This is an interface for receiving push messages.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface PushListener {

    /**
     * This method is call-backed when an online push is received.
     *
     * @param status true is success else is failed
     * @param info   payload data; If status is false, info is null.
     */
    void onOnlinePush(boolean status, @Nullable PushResponseData info);

    /**
     * This method is call-backed when an offline push is received.
     *
     * @param status true is success else is failed
     * @param items  push data list;
     * @param page   page of the pull request
     */
    void onOfflinePush(boolean status, List<PushDataItem> items, int page);

    /**
     * Link lifecycle hooks that take no arguments; onConnected and onDisconnected come as a pair
     * for tracking the connection.
     */
    void onConnected();

    void onDisconnected();
}

/*
 * Contract for registering MessageCallback2 listeners under CallbackKeys and delivering each
 * PushEvent to them.
 */
package sg.bigo.sdk.push.callback;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface CallbackRegistry {
    void addListener(CallbackKey key, MessageCallback2 cb);

    void onMessage(@NonNull PushEvent msg, boolean isForeground, boolean isDisplay);
}

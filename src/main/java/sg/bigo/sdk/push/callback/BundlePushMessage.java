/*
 * Holds a V1 push message as its raw payload string plus an optional Bundle, and reports the
 * moment it was built as its timestamp.
 */
package sg.bigo.sdk.push.callback;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class BundlePushMessage extends BasePushMessage {
    private final String content;
    private final Bundle bundle;
    private final long receiveTime;

    BundlePushMessage(int pushType, int type, int subType, long msgId, String content, Bundle bundle) {
        super(pushType, type, subType, msgId);
        this.content = content;
        this.bundle = bundle;
        // Local wall-clock time in milliseconds at construction. getTimestamp returns it instead
        // of any time sent by the server.
        this.receiveTime = System.currentTimeMillis();
    }

    public String getContent() {
        return content;
    }

    @Nullable
    public Bundle getBundle() {
        return bundle;
    }

    @Override
    public long getTimestamp() {
        return receiveTime;
    }

}

/*
 * Lets the host app supply a primary and a secondary handler/uid pair, which PushUtils reads
 * through PushCore.
 */
package sg.bigo.sdk.push;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface PushProvider {
    @Nullable
    Handler getSecondaryHandler();
    @NonNull
    UidWrapper getSecondaryUid(Context context);
    @Nullable
    Handler getPrimaryHandler();
    @NonNull
    UidWrapper getPrimaryUid(Context context);
}

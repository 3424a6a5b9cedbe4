package sg.bigo.sdk.push;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import sg.bigo.sdk.push.callback.PushMessage;

@RestrictTo({RestrictTo.Scope.LIBRARY_GROUP})
public interface TokenCallback {
    // The pushMessage argument is declared non-null for every message.
    void onPushMessage(@NonNull PushMessage pushMessage);
}

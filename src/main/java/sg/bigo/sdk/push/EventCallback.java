package sg.bigo.sdk.push;

import androidx.annotation.RestrictTo;

@RestrictTo({RestrictTo.Scope.LIBRARY_GROUP})
public interface EventCallback {
    // Receives a new push token together with its token type.
    void onNewToken(String token, int type);
}

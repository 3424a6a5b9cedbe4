package sg.bigo.sdk.push;

import androidx.annotation.RestrictTo;

@RestrictTo({RestrictTo.Scope.LIBRARY_GROUP})
public interface EventCallback {
    // Receives a named event together with an integer value.
    void onEvent(String key, int value);
}

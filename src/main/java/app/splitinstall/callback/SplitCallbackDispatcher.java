/*
 * Forwards each install event to a SplitCallback only when it is non-null, so callers such as
 * SplitModuleState can pass getCallback() unchecked. Each method calls exactly one callback method
 * and does nothing else. RestrictTo LIBRARY_GROUP limits use to the library group.
 */
package app.splitinstall.callback;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class SplitCallbackDispatcher {

    public static void notifyInstalled(SplitCallback callback) {
        if (callback != null) {
            callback.onInstalled();
        }
    }

    public static void notifyFailed(SplitCallback callback, int errorCode) {
        if (callback != null) {
            callback.onFailed(errorCode);
        }
    }

    public static void notifyErrorCode(SplitCallback callback, int errorCode) {
        if (callback != null) {
            callback.onErrorCode(errorCode);
        }
    }

    public static void notifyConfirmationRequired(SplitCallback callback) {
        if (callback != null) {
            callback.onConfirmationRequired();
        }
    }

    public static void notifyProgress(SplitCallback callback, long downloaded, long total) {
        if (callback != null) {
            callback.onProgress(downloaded, total);
        }
    }

    public static void notifyCanceled(SplitCallback callback) {
        if (callback != null) {
            callback.onCanceled();
        }
    }
}

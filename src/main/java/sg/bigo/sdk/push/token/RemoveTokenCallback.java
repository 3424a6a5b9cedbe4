/*
 * Callback with the outcome of a server-side token removal request.
 */
package sg.bigo.sdk.push.token;

public interface RemoveTokenCallback {
    void onRemoveSuccess(int code);

    void onRemoveFailure(int code);
}

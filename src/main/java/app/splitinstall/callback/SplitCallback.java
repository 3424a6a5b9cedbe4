/*
 * Receives install progress and outcomes for one module; SplitCallbackDispatcher calls these
 * methods after skipping null callbacks.
 */
package app.splitinstall.callback;

/**
 * 下载回调接口
 */
public interface SplitCallback {
    void onProgress(long downloaded, long total);
    void onConfirmationRequired();
    void onInstalled();
    void onFailed(int errorCode);
    void onErrorCode(int errorCode);
    void onCanceled();
}

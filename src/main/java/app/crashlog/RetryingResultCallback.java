/*
 * Holds one upload request and decides after each attempt whether to try again or report upward.
 * While retries is above zero, a failure schedules RetryUploadTask after 2 seconds, which builds a
 * new callback with one fewer retry. The listener hears nothing until retries reach zero.
 */
package app.crashlog;

import sg.bigo.crashreporter.base.CrashExecutor;

final class RetryingResultCallback implements CrashLogUploader.ResultCallback {
    final CrashLogUploader.UploadListener listener;
    final int uploadType;
    final int retries;
    final String url;
    final String failDir;
    final String dir;
    final String fileName;

    RetryingResultCallback(CrashLogUploader.UploadListener listener, int uploadType, int retries, String url, String failDir, String dir, String fileName) {
        this.listener = listener;
        this.uploadType = uploadType;
        this.retries = retries;
        this.url = url;
        this.failDir = failDir;
        this.dir = dir;
        this.fileName = fileName;
    }

    @Override
    public void onFailure(int code, String message, Throwable throwable) {
        if (this.retries > 0) {
            CrashExecutor.schedule(2000L, new RetryUploadTask(this));
            return;
        }
        if (this.listener != null) {
            this.listener.onFailure(this.uploadType, code, message, throwable);
        }
    }

    @Override
    public void onSuccess(int code, String message) {
        if (this.listener != null) {
            this.listener.onSuccess(this.uploadType, code, message);
        }
    }


}

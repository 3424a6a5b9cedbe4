/*
 * Reacts to the final result of one zip upload. Success deletes the whole xlog_tmp directory and
 * informs the task's callback. On failure it first asks mapUploadType for a narrower range; if
 * there is one, it reruns the task after 4 seconds without deleting anything. Only when no range
 * is left is the directory deleted and the failure passed on.
 */
package app.crashlog;

import java.io.File;

import app.log.Logger;
import sg.bigo.crashreporter.base.CrashExecutor;

class ZipUploadListener implements CrashLogUploader.UploadListener {
    final ZipAndUploadTask task;
    final File file;

    ZipUploadListener(ZipAndUploadTask task, File file) {
        this.task = task;
        this.file = file;
    }

    @Override
    public void onSuccess(int uploadType, int code, String message) {
        Logger.info("crash_log_uploader", "uploadSuccess,uploadType:" + uploadType);
        CrashLogUploader.deleteRecursively(this.file);
        if (this.task.callback != null) {
            this.task.callback.onSuccess(code, message);
        }
    }

    @Override
    public void onFailure(int uploadType, int code, String message, Throwable throwable) {
        int mapped = CrashLogUploader.mapUploadType(uploadType);
        if (mapped != -1) {
            CrashExecutor.schedule(4000L, new DelayedRetryTask(this, mapped));
            return;
        }
        Logger.info("crash_log_uploader", " upload onFailure");
        CrashLogUploader.deleteRecursively(this.file);
        if (this.task.callback != null) {
            this.task.callback.onFailure(code, message, throwable);
        }
    }


}

/*
 * Resends the same file to the same URL with one retry fewer, so a chain started with n retries
 * makes at most n + 1 attempts.
 */
package app.crashlog;

class RetryUploadTask implements Runnable {
    final RetryingResultCallback owner;

    RetryUploadTask(RetryingResultCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        CrashLogUploader.sendLogFileWithRetry(this.owner.url, this.owner.failDir,
                this.owner.dir, this.owner.fileName,
                this.owner.retries - 1, this.owner.uploadType, this.owner.listener);
    }

}

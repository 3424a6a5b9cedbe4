/*
 * Runs a fresh zip-and-upload with every setting of the owner's original task except the day
 * range, which the failure listener has already narrowed.
 */
package app.crashlog;

class DelayedRetryTask implements Runnable {
    final ZipUploadListener owner;
    final int dayRange;

    DelayedRetryTask(ZipUploadListener owner, int dayRange) {
        this.owner = owner;
        this.dayRange = dayRange;
    }

    @Override
    public void run() {
        ZipAndUploadTask task = this.owner.task;
        CrashLogUploader.submitXlogUpload(task.context, task.logType, task.uid, task.cookie, task.appId, task.versionName, task.callback, task.extraInfo, task.fileFilter, this.dayRange);
    }

}

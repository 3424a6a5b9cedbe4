/*
 * Runs one download task: it picks a file name, records the final file path in the task data, then
 * starts an asynchronous fetch through FileDownloader. The fetch callbacks mark the task DONE with
 * the response headers or FAILED with an error, and they notify the listener in either case.
 */
package sg.bigo.webcache.download;

import android.text.TextUtils;

import java.io.File;

import okhttp3.Headers;

import sg.bigo.webcache.download.model.DownloadState;
import sg.bigo.webcache.cache.CacheLogger;

public class FileDownloadRunnable implements Runnable {

    private final DownloadTask task;
    private final DownloadStateListener listener;

    public FileDownloadRunnable(DownloadTask task, DownloadStateListener listener) {
        this.task = task;
        this.listener = listener;
    }

    @Override
    public void run() {
        String url = task.getTaskData().getUrl();
        //目标文件名：最优先用外部指定，否则通过URL计算，
        // 计算出来的文件名===空，那么使用默认命名规则
        String targetName = task.getTaskData().getFilename();
        // The name is chosen in this order: the explicit file name, then the last URL segment,
        // then the task id followed by the current time in milliseconds, e.g. id 7 at time 1234
        // gives "71234".
        if (TextUtils.isEmpty(targetName)) {
            targetName = computeFileName(url);
            if (TextUtils.isEmpty(targetName)) {
                targetName =
                        String.valueOf(task.getTaskData().getTaskId()) + System.currentTimeMillis();
            }
        }
        // Must be stored before download starts, because the downloader builds the output file
        // from the download path and this name.
        task.getTaskData().setFilename(targetName);
        String path = task.getTaskData().getDownloadPath();
        task.getTaskData().setFileExistPath(path + File.separator + targetName);
        CacheLogger.info(
                "FileDownloadRunnable >> CommonDownload >> Download file name is " + targetName);
        try {
            FileDownloader.getInstance().download(task, new FileDownloader.DownloadCallback() {
                @Override
                public void onSuccess(File file, Headers headers) {
                    task.getTaskData().setState(DownloadState.DONE);
                    task.getTaskData().setResHeaders(headers);
                    CacheLogger.info(
                            "FileDownloadRunnable >> CommonDownload >> Download file success >> "
                                    + file.getAbsolutePath());
                    if (listener != null) {
                        listener.onStateChanged(task, DownloadState.DONE);
                    }
                }

                @Override
                public void onFailure(int errCode, String errMsg) {
                    CacheLogger.info(
                            "FileDownloadRunnable >> CommonDownload >> Download file fail, errorMsg >> "
                                    + errMsg);
                    // The downloader's own code (-100 or -200) is not passed on; every failure is
                    // stored as -100 with its message.
                    reportFailure(-100, errMsg);
                }
            });
        } catch (Exception e) {
            // Catches only errors raised while building or enqueuing the request, such as an
            // invalid URL; the transfer itself reports through the callback.
            reportFailure(-100, e.toString());
        }
    }


    private String computeFileName(String url) {
        int start = url.lastIndexOf("/");
        int end = url.indexOf("?");
        int multiDelta = 1;
        if (end != -1 && end <= start) return null;
        return url.substring(start + multiDelta, end == -1 ? url.length() : end);
    }


    private void reportFailure(int errCode, String errMsg) {
        task.getTaskData().setErrCode(errCode);
        task.getTaskData().setErrMsg(errMsg);
        task.getTaskData().setState(DownloadState.FAILED);
        //通知失败
        if (listener != null) {
            listener.onStateChanged(task, DownloadState.FAILED);
        }
        CacheLogger.warn(
                "FileDownloadRunnable >> CommonDownload >> Task failed, code:" + errCode +
                        ",errorMsg:" + errMsg);
    }

    public void release() {
    }
}

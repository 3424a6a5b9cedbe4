package sg.bigo.webcache.download;

import sg.bigo.webcache.download.model.DownloadState;

/** 下载状态监听器 */
public interface DownloadStateListener {
    /** 下载状态变化的时候 */
    void onStateChanged(DownloadTask downloadTask, DownloadState state);
}

/*
 * Holds one download job: a mutable data record (url, optional POST body, target directory and
 * file name, resulting path, response headers, state and error details) plus the listener to
 * notify. Callers assemble it with the Builder, which rejects a missing url or directory and fills
 * in a task id, then call start to hand the task to the download manager. While the download runs,
 * the download code writes the chosen file name, final path, headers, state and error fields back
 * into this same data record, which the listener then reads.
 */
package sg.bigo.webcache.download;

import android.text.TextUtils;

import okhttp3.Headers;
import okhttp3.RequestBody;

import sg.bigo.webcache.download.model.DownloadState;
import sg.bigo.webcache.download.util.TaskIdUtils;

/** 下载任务信息 */
public class DownloadTask {

    private DownloadTaskData taskData;
    private DownloadStateListener listener;

    /**
     * Hands this task to the FileDownloadManager singleton; the task must already carry a url and
     * a download path, as build ensures.
     */
    public void start() {
        FileDownloadManager.getInstance().start(this);
    }

    public DownloadStateListener getListener() {
        return listener;
    }

    public DownloadTaskData getTaskData() {
        return taskData;
    }

    public void setTaskData(DownloadTaskData taskData) {
        this.taskData = taskData;
    }

    public void setListener(DownloadStateListener listener) {
        this.listener = listener;
    }

    /**
     * Accumulates settings in one DownloadTaskData; each build gives that instance to the new task
     * and then starts a fresh one.
     */
    public static class Builder {
        private DownloadTaskData taskData = new DownloadTaskData();
        private DownloadStateListener listener;

        public Builder setUrl(String url) {
            taskData.setUrl(url);
            return this;
        }

        public Builder setDownloadPath(String path) {
            taskData.setDownloadPath(path);
            return this;
        }


        public Builder setListener(DownloadStateListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Runs after build so that later setter calls on the same builder cannot change the data
         * of a task that is already built.
         */
        private void reset() {
            taskData = new DownloadTaskData();
            listener = null;
        }

        /**
         * Both url and download path must be non-empty; the file name may be left out, and it is
         * then worked out when the download runs.
         */
        private boolean isValid() {
            return taskData != null
                    && !TextUtils.isEmpty(taskData.getUrl())
                    && !TextUtils.isEmpty(taskData.getDownloadPath()) ;
        }

        public Builder setBody(RequestBody body) {
            taskData.setBody(body);
            return this;
        }



        public Builder setFilename(String filename) {
            taskData.setFilename(filename);
            return this;
        }

        public DownloadTask build() {
            if(!isValid()){
                throw new IllegalArgumentException("must set download url...");
            }
            DownloadTask task = new DownloadTask();
            // The id stays -1 unless something sets it, and the builder offers no setter for it,
            // so here it is derived from the url and the download path.
            if(taskData.getTaskId() == DownloadTaskData.INIT_TASK_ID){
                taskData.setTaskId(TaskIdUtils.generateTaskId(taskData.url,taskData.downloadPath));
            }
            task.setListener(listener);
            task.setTaskData(taskData);

            reset();
            return task;
        }
    }
    public static class DownloadTaskData {
        /**
         * Marker for an id that has not been assigned yet; build replaces it.
         */
        private static final int INIT_TASK_ID = -1;
        private int taskId = INIT_TASK_ID;
        private String url;
        private RequestBody body;
        private String filename;
        private String downloadPath;
        /**
         * Full path of the downloaded file (download path, separator, file name), filled in when
         * the download starts.
         */
        private String fileExistPath;
        private Headers resHeaders;
        private DownloadState state;
        private int errCode;
        private String errMsg;

        public Headers getResHeaders() {
            return resHeaders;
        }
        public DownloadState getState() {
            return state;
        }

        public int getTaskId() {
            return taskId;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public String toString() {
            return "DownloadTaskData{" +
                    "taskId=" + taskId +
                    ", url='" + url + '\'' +
                    ", body=" + body +
                    ", filename='" + filename + '\'' +
                    ", downloadPath='" + downloadPath + '\'' +
                    ", fileExistPath='" + fileExistPath + '\'' +
                    ", resHeaders=" + resHeaders +
                    ", state=" + state +
                    ", errCode=" + errCode +
                    ", errMsg='" + errMsg + '\'' +
                    '}';
        }

        public String getFilename() {
            return filename;
        }

        /**
         * New records start in READY; the download code later moves them to DONE or FAILED.
         */
        public DownloadTaskData() {
            this.state = DownloadState.READY;
        }

        public void setUrl(String url) {
            this.url = url;
        }



        public void setFilename(String filename) {
            this.filename = filename;
        }

        /**
         * Copies headers, body, file name, both paths and state from another record, leaving task
         * id, url, error code and message as they were.
         */
        void copyFrom(DownloadTaskData other) {
            this.resHeaders = other.resHeaders;
            this.body = other.body;
            this.filename = other.filename;
            this.fileExistPath = other.fileExistPath;
            this.downloadPath = other.downloadPath;
            this.filename = other.filename;
            this.state = other.state;
        }

        public String getFileExistPath() {
            return fileExistPath;
        }

        public String getErrMsg() {
            return errMsg;
        }

        public void setFileExistPath(String fileExistPath) {
            this.fileExistPath = fileExistPath;
        }

        public void setTaskId(int taskId) {
            this.taskId = taskId;
        }

        public int getErrCode() {
            return errCode;
        }

        public String getDownloadPath() {
            return downloadPath;
        }

        /**
         * Copies all ten fields; the body and headers objects are shared with the source, not
         * duplicated.
         */
        public DownloadTaskData(DownloadTaskData other) {
            this.taskId  = other.taskId;
            this.url  = other.url;
            this.body = other.body;
            this.filename = other.filename;
            this.fileExistPath = other.fileExistPath;
            this.resHeaders = other.resHeaders;
            this.downloadPath = other.downloadPath;
            this.state = other.state;
            this.errCode = other.errCode;
            this.errMsg = other.errMsg;
        }

        public void setErrMsg(String errMsg) {
            this.errMsg = errMsg;
        }

        public RequestBody getBody() {
            return body;
        }

        public void setBody(RequestBody body) {
            this.body = body;
        }

        public void setResHeaders(Headers resHeaders) {
            this.resHeaders = resHeaders;
        }

        public void setDownloadPath(String downloadPath) {
            this.downloadPath = downloadPath;
        }

        public void setState(DownloadState state) {
            this.state = state;
        }

        public void setErrCode(int errCode) {
            this.errCode = errCode;
        }
    }
}

/*
 * Schedules log uploads on a background executor and hands the files to the registered
 * FileUploader component. LogUploadBuilder collects the options and picks one of two paths.
 * upload() passes a time-based throttle and then uploads a directory, either the app's xlog
 * directory or a given source path. uploadZip() sends one existing zip and skips the throttle.
 * Both paths relay the FileUploader result to the caller's UploadCallback, and mapUploadType
 * defines the fallback chain of types 3, 2, 1 that decides whether a failed upload may be retried.
 */
package sg.bigo.framework.service.uploadfile.manage;

import android.text.TextUtils;

import app.log.LogFacade;
import app.log.Logger;
import app.lifecycle.ComponentRegistry;

import java.io.File;
import java.io.FileFilter;

import sg.bigo.common.AppContext;
import sg.bigo.common.FileUtils;
import sg.bigo.core.task.AppExecutors;
import sg.bigo.core.task.TaskType;
import sg.bigo.framework.service.uploadfile.FileUploader;

public class LogUploader {
    /**
     * Time stamps in ms of the last allowed upload, kept separately for channel 11 and for all
     * other channels; 0 means no upload has been allowed yet.
     */
    private static long lastSpecialUploadTime = 0;
    private static long lastUploadTime = 0;

    public static class LogUploadBuilder {
        private int channel;
        private UploadCallback callback;
        private String extraContent;
        private String extraTag;
        private FileFilter fileFilter;
        private String logTag = "";
        private String sourceFile;
        /**
         * Defaults to type 3, the first step of the mapUploadType fallback chain.
         */
        private int uploadType = 3;

        public LogUploadBuilder(int channel) {
            this.channel = channel;
        }

        /**
         * When the throttle refuses the call, nothing is scheduled and the callback is never
         * invoked.
         */
        public void upload() {
            LogUploader.uploadLogFiles(this.channel, this.callback, this.extraContent, this.sourceFile, this.fileFilter, this.uploadType, this.logTag, this.extraTag);
        }

        public LogUploadBuilder setCallback(UploadCallback callback) {
            this.callback = callback;
            return this;
        }

        public LogUploadBuilder setSourceFile(String filePath) {
            this.sourceFile = filePath;
            return this;
        }

        public LogUploadBuilder setUploadType(int type) {
            this.uploadType = type;
            return this;
        }

        /**
         * UploadManager uses this to resend a cached zip. Only channel, callback, sourceFile and
         * uploadType are passed on, and no throttle applies.
         */
        void uploadZip() {
            LogUploader.uploadZipFile(this.channel, this.callback, this.sourceFile, this.uploadType);
        }
    }

    /**
     * A failure code of 1 means the zip was missing, which UploadManager treats as final; -1 marks
     * a missing log directory or source file.
     */
    public interface UploadCallback {
        void onFailure(int code, String msg, Throwable throwable);

        void onSuccess(int code, String msg);
    }

    private static void uploadZipFile(int channel, UploadCallback callback, String zipPath, int uploadType) {
        AppExecutors.get().execute(TaskType.BACKGROUND, new Runnable() {
            @Override
            public void run() {
                // A null path and a path that no longer exists both report code 1, so
                // UploadManager drops the task instead of retrying it.
                if (zipPath == null) {
                    if (callback != null) {
                        callback.onFailure(1, "zip file not exists", null);
                    }
                    return;
                }
                final File zipFile = new File(zipPath);
                if (zipFile.exists()) {
                    // Uploads once with the given type. Moving to a lower type after a failure is
                    // left to the caller.
                    ComponentRegistry.get(FileUploader.class).uploadFile(zipFile, channel, uploadType, new sg.bigo.framework.service.uploadfile.UploadCallback() {
                        @Override
                        public void onSuccess(int code, String msg) {
                            Logger.info("log_uploader", "uploadByCache success , uploadType:" + uploadType);
                            if (callback != null) {
                                callback.onSuccess(code, msg);
                            }
                        }

                        @Override
                        public void onFailure(int code, String msg, Throwable throwable) {
                            Logger.info("log_uploader", " uploadByCache onFailure");
                            // No fallback type left, so the cached zip is dropped
                            if (LogUploader.mapUploadType(uploadType) == -1) {
                                zipFile.delete();
                            }
                            if (callback != null) {
                                callback.onFailure(code, msg, throwable);
                            }
                        }
                    });
                } else if (callback != null) {
                    callback.onFailure(1, "zip file not exists", null);
                }
            }
        });
    }

    /**
     * The throttle check runs on the calling thread; choosing the directory and uploading happen
     * on a background task.
     */
    private static void uploadLogFiles(int channel, UploadCallback callback, String extraContent, String sourceFile, FileFilter fileFilter, int uploadType, String logTag, String extraTag) {
        if (isUploadAllowed(channel)) {
            final String finalSourceFile = sourceFile;
            final int finalChannel = channel;
            final String finalExtraContent = extraContent;
            final UploadCallback finalCallback = callback;
            final FileFilter finalFileFilter = fileFilter;
            final int finalUploadType = uploadType;
            final String finalLogTag = logTag;
            final String finalExtraTag = extraTag;
            AppExecutors.get().execute(TaskType.BACKGROUND, new Runnable() {
                @Override
                public void run() {
                    File destFile;
                    // With no source path and a non-special channel, the xlog directory under the
                    // app's external files directory is uploaded. Channel 11 always needs an
                    // explicit source path.
                    if ((finalSourceFile == null || finalSourceFile.isEmpty()) && !LogUploader.isSpecialType(finalChannel)) {
                        LogFacade.flush();
                        destFile = new File(AppContext.getContext().getExternalFilesDir(null) + File.separator + "xlog");
                        // Fails with -1 both when the path is missing and when it names a plain
                        // file.
                        if (!destFile.exists() || destFile.isFile()) {
                            if (finalCallback != null) {
                                finalCallback.onFailure(-1, "xlog dir not exists", null);
                            }
                            return;
                        }
                        // Non-empty extra content is written to extra_<channel>_xlog inside the
                        // directory, replacing any earlier file; for example, channel 5 gives
                        // extra_5_xlog.
                        if (!TextUtils.isEmpty(finalExtraContent)) {
                            File contentFile = new File(destFile, "extra_" + finalChannel + "_xlog");
                            if (contentFile.exists()) {
                                contentFile.delete();
                            }
                            FileUtils.writeToFile(contentFile, finalExtraContent);
                        }
                    } else {
                        // Only existence is checked here; a null or missing path fails with -1.
                        destFile = finalSourceFile == null ? null : new File(finalSourceFile);
                        if (destFile == null || !destFile.exists()) {
                            if (finalCallback != null) {
                                finalCallback.onFailure(-1, "sourceFile not exists", null);
                            }
                            return;
                        }
                    }
                    ComponentRegistry.get(FileUploader.class).uploadFilteredDir(destFile, finalFileFilter, finalChannel, finalUploadType, finalLogTag, finalExtraTag, new sg.bigo.framework.service.uploadfile.UploadCallback() {
                        @Override
                        public void onSuccess(int code, String msg) {
                            Logger.info("log_uploader", "uploadSuccess,uploadType:" + finalUploadType);
                            if (finalCallback != null) {
                                finalCallback.onSuccess(code, msg);
                            }
                        }

                        @Override
                        public void onFailure(int code, String msg, Throwable throwable) {
                            Logger.info("log_uploader", " upload onFailure");
                            if (finalCallback != null) {
                                finalCallback.onFailure(code, msg, throwable);
                            }
                        }
                    });
                }
            });
        }
    }

    // Allows at most one upload per 3.5 s, tracked separately for the special channel
    private static boolean isUploadAllowed(int channel) {
        if (isSpecialType(channel)) {
            if (lastSpecialUploadTime == 0) {
                lastSpecialUploadTime = System.currentTimeMillis();
                return true;
            } else if (System.currentTimeMillis() - lastSpecialUploadTime <= 3500) {
                return false;
            } else {
                lastSpecialUploadTime = System.currentTimeMillis();
                return true;
            }
        } else if (lastUploadTime == 0) {
            lastUploadTime = System.currentTimeMillis();
            return true;
        } else if (System.currentTimeMillis() - lastUploadTime <= 3500) {
            return false;
        } else {
            lastUploadTime = System.currentTimeMillis();
            return true;
        }
    }

    /**
     * Channel 11 is the only special channel: it has its own throttle time stamp and cannot fall
     * back to the xlog directory.
     */
    private static boolean isSpecialType(int channel) {
        return channel == 11;
    }

    /**
     * Gives the next lower upload type to try after a failure: 3 gives 2, 2 gives 1, and any other
     * value, including 1, gives -1, meaning no fallback is left.
     */
    public static int mapUploadType(int type) {
        if (type == 3) {
            return 2;
        }
        if (type == 2) {
            return 1;
        }
        return -1;
    }
}

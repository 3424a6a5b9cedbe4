/*
 * Zips the app's xlog directory into a timestamped file under xlog_tmp and uploads it. It flushes
 * logs and may write extraInfo into the xlog directory so that it is packed too. Files are picked
 * with the given filter and the regex for dayRange. The upload URL is built from CrashLogSender's
 * prefix, the cookie and appId, then the work passes to sendLogFileWithRetry with one retry.
 * ZipUploadListener gets the final result and may rerun these settings with a narrower range
 * through DelayedRetryTask.
 */
package app.crashlog;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.log.Logger;
import sg.bigo.common.AppContext;
import sg.bigo.common.FileUtils;
import sg.bigo.common.ZipUtils;

final class ZipAndUploadTask implements Runnable {
    final Context context;
    final CrashLogUploader.ResultCallback callback;
    final String extraInfo;
    final int logType;
    final int dayRange;
    final String versionName;
    final String uid;
    final FileFilter fileFilter;
    final byte[] cookie;
    final int appId;

    ZipAndUploadTask(Context context, CrashLogUploader.ResultCallback callback, String extraInfo, int logType, int dayRange, String versionName, String uid, FileFilter fileFilter, byte[] cookie, int appId) {
        this.context = context;
        this.callback = callback;
        this.extraInfo = extraInfo;
        this.logType = logType;
        this.dayRange = dayRange;
        this.versionName = versionName;
        this.uid = uid;
        this.fileFilter = fileFilter;
        this.cookie = cookie;
        this.appId = appId;
    }

    @Override
    public void run() {
        File logDir;
        String logDirPath;
        String regex;
        File logFile;
        // Flushes the logger before the directory is read, so the zip includes what has been
        // written so far.
        Logger.flush();
        File xlogDir = new File(context.getExternalFilesDir(null) + File.separator + "xlog");

        // Without an xlog directory nothing is zipped, and the callback gets code -1.
        if (xlogDir.exists() && !xlogDir.isFile()) {


            if (!TextUtils.isEmpty(extraInfo)) {
                // The extra file is named by logType, e.g. extra_8_xlog. An older one is deleted
                // before writing, so each run carries only the current text.
                logDir = new File(xlogDir, "extra_" + logType + "_xlog");
                if (logDir.exists()) {
                    logDir.delete();
                }
                FileUtils.writeToFile(logDir, extraInfo);
            }

            // Zips go to a sibling xlog_tmp directory, which ZipUploadListener later deletes as a
            // whole.
            logDir = new File(context.getExternalFilesDir(null) + File.separator + "xlog_tmp");
            if (!logDir.exists() || !logDir.isDirectory()) {
                logDir.mkdir();
            }
            logDirPath = logDir.getAbsolutePath() + File.separator;
            regex = CrashLogUploader.buildLogNameRegex(dayRange);


            // E.g. version 1.2.0, code 120, uid 42 and logType 8 give appLog_ver1.2.0_120_42_8_,
            // followed by the yyMMddHHmmss time and .zip.
            String logFileName = "appLog_ver" + versionName + "_" + AppContext.getVersionCode() + "_" + uid + "_" + logType + "_" + new SimpleDateFormat("yyMMddHHmmss", Locale.ENGLISH).format(new Date()) + ".zip";

            logFile = new File(logDirPath + logFileName);
            ZipUtils.zip(xlogDir.getAbsolutePath(), logFile.getAbsolutePath(), "xlog", fileFilter, regex);
            Logger.info("crash_log_uploader", "logDir:" + xlogDir.getAbsolutePath()  + " zipFile:" + logDirPath + logFileName);
            String uploadUrl;
            // Same query format as CrashLogSender.setConfigInfo, but built from this task's own
            // cookie and appId.
            if (cookie != null) {
                uploadUrl = CrashLogSender.getInstance().getUploadUrl() + "cookie=" + Base64.encodeToString(cookie, 2) + "&appId=" + appId;
            } else {
                uploadUrl = CrashLogSender.getInstance().getUploadUrl() + "cookie=" + "null" + "&appId=" + appId;
            }

            // The zip's directory is passed as both the failed-file and the source directory, so a
            // failed zip keeps its path for the retry. dayRange goes in as the upload type so the
            // listener can narrow it.
            CrashLogUploader.sendLogFileWithRetry(uploadUrl,
                    logDirPath, logDirPath, logFileName, 1,
                    dayRange, new ZipUploadListener(this, logDir));
            return;
        }
        if (callback != null) {
            callback.onFailure(-1, "xlog dir not exists", null);
        }
    }
}

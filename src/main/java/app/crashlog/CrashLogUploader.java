/*
 * Uploads zipped log files over HTTP and holds the pieces of the retry chain. submitXlogUpload
 * hands a ZipAndUploadTask to CrashExecutor. That task zips the files picked by buildLogNameRegex
 * and calls sendLogFileWithRetry, which wraps sendLogFile's result in a RetryingResultCallback.
 * sendLogFile posts the file asynchronously with one shared OkHttpClient, deleting it on success
 * and renaming it into the failed directory on failure. mapUploadType picks the next, narrower day
 * range after a final failure, and deleteRecursively clears the temporary directory at the end.
 */
package app.crashlog;

import android.content.Context;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import app.log.Logger;
import sg.bigo.crashreporter.base.CrashExecutor;
import sg.bigo.crashreporter.config.CrashManager;

public class CrashLogUploader {
    /**
     * Every file part is sent as UTF-8 plain text, whatever the file holds.
     */
    private static final MediaType mediaType = MediaType.parse("text/plain; charset=utf-8");

    /**
     * Created on the first upload and kept for all later ones.
     */
    private static OkHttpClient client;


    /**
     * retryNum counts the attempts that may follow the first. The URL, directories, file name and
     * listener are carried in the callback, so each retry repeats the same request.
     */
    static void sendLogFileWithRetry(final String uploadUrl, final String failedFileDirPath, final String logDirectoryPath,
                                     final String fileName, final int retryNum,
                                     final int uploadType, final UploadListener uploadListener) {
        sendLogFile(uploadUrl, failedFileDirPath,
                logDirectoryPath, fileName, new RetryingResultCallback(uploadListener, uploadType, retryNum,
                        uploadUrl, failedFileDirPath, logDirectoryPath, fileName));
    }

    /**
     * Returns true only if every delete succeeded, and counts a null or missing file as success.
     * Children go first because File.delete fails on a non-empty directory. If listFiles returns
     * null, the directory itself is left in place and true is returned.
     */
    static boolean deleteRecursively(File file) {
        boolean result = true;
        if (file == null || !file.exists()) {
            Logger.debug("crash_log_uploader", "deleteLogFile failure reason: file not exists");
            return true;
        }
        if (file.isDirectory()) {
            File[] listFiles = file.listFiles();
            if (listFiles == null) {
                return true;
            }
            for (File child : listFiles) {
                result &= deleteRecursively(child);
            }
            result &= file.delete();
        } else {
            result &= file.delete();
        }
        return result;
    }

    public static void sendLogFile(String uploadUrl, final String failedFileDirPath, String logDirectoryPath, final String fileName, final ResultCallback callback) {
        // A client from the user info provider is preferred; the default one is built only when
        // none is given. Once set, the client is not replaced.
        if (client == null) {
            if (CrashLogSender.getInstance().getUserInfo() != null) {
                client = CrashLogSender.getInstance().getUserInfo().getHttpClient();
            }
            if (client == null) {
                client = createHttpClient();
            }
        }
        final String userAgent = CrashManager.getUserAgent();
        // The part uses the file's own name, so the server sees the zip name built by
        // ZipAndUploadTask.
        final File file = new File(logDirectoryPath + File.separator + fileName);
        Logger.debug("crash_log_uploader", "sendLogFile:" + file.getName() + ",url:" + uploadUrl);
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(mediaType, file)).build();
        Request.Builder builder = new Request.Builder().url(uploadUrl);
        builder.header("User-Agent", userAgent);
        builder.post(body);
        // enqueue returns at once and the callbacks run later on an OkHttp thread, so callers
        // learn the outcome only through callback.
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.error("crash_log_uploader", "post failed:" + e.getMessage());
                file.renameTo(new File(failedFileDirPath + File.separator + fileName));
                if (callback != null) {
                    callback.onFailure(-1, e.getMessage(), e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any 2xx removes the local file; other codes keep it and pass the HTTP status to
                // the callback.
                if (response.isSuccessful()) {
                    file.delete();
                    Logger.debug("crash_log_uploader", "post success:" + response.request().url().toString());
                    if (callback != null) {
                        callback.onSuccess(response.code(), response.message());
                    }
                } else {
                    Logger.error("crash_log_uploader", "post failed:" + response.message());
                    file.renameTo(new File(failedFileDirPath + File.separator + fileName));
                    if (callback != null) {
                        callback.onFailure(response.code(), response.message(), null);
                    }
                }
                // The body is closed after the callback has run, in both branches, to release the
                // connection.
                if (!(response == null || response.body() == null)) {
                    try {
                        response.body().close();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Fallback client with 20-second connect, read and write timeouts.
     */
    private static OkHttpClient createHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(20000, TimeUnit.MILLISECONDS);
        builder.readTimeout(20000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(20000, TimeUnit.MILLISECONDS);
        return builder.build();
    }

    public static void submitXlogUpload(Context context, int logType, String uid, byte[] cookie,
                                        int appId, String versionName, ResultCallback resultCallback,
                                        String extraInfo, FileFilter fileFilter, int dayRange) {
        // The constructor takes the values in a different order from this method's parameters;
        // keep the two aligned when adding one.
        CrashExecutor.execute(new ZipAndUploadTask(context, resultCallback,
                extraInfo, logType, dayRange, versionName, uid, fileFilter, cookie, appId));
    }

    /**
     * Uses the default locale and the current time.
     */
    private static String formatDate(String pattern) {
        long currentTimeMillis = System.currentTimeMillis();
        return new SimpleDateFormat(pattern).format(new Date(currentTimeMillis));
    }

    // Day range to retry with after a failed upload, or -1 when no retry is left.
    static int mapUploadType(int uploadType) {
        // Retry ladder: 3 becomes 2 and 2 becomes 1, so a chain started at 3 uploads with ranges
        // 3, 2 and 1 before giving up; 1 or any other value ends it.
        if (uploadType == 3) {
            return 2;
        }
        if (uploadType == 2) {
            return 1;
        }
        return -1;
    }

    // Regex over xlog file names keyed on the last digit of today's date; type 2 also takes the previous digit.
    static String buildLogNameRegex(int dayRange) {
        // Range 3, a non-digit last character and any range other than 1 or 2 all give an empty
        // string.
        if (dayRange == 3) {
            return "";
        }
        int digitOrTen;
        String date = formatDate("yyyyMMdd");
        String lastChar = date.substring(date.length() - 1);
        if (!Pattern.compile("[0-9]").matcher(lastChar).matches()) {
            return "";
        }
        Integer lastDigit = Integer.decode(lastChar);
        // Range 1 matches names ending in a digit followed by today's last digit: a date ending in
        // 5 gives .*\d[5]\.xlog$.
        if (dayRange == 1) {
            StringBuilder sb = new StringBuilder(".*\\d[");
            sb.append(lastDigit.intValue());
            sb.append("]\\.xlog$");
            return sb.toString();
        } else if (dayRange != 2) {
            return "";
        } else {
            // A 0 is treated as 10 so that subtracting 1 gives 9. A date ending in 0 gives
            // .*\d[0,9]\.xlog$, and one ending in 7 gives .*\d[7,6]\.xlog$.
            if (lastDigit.intValue() == 0) {
                digitOrTen = 10;
            } else {
                digitOrTen = lastDigit.intValue();
            }
            StringBuilder sb2 = new StringBuilder(".*\\d[");
            sb2.append(lastDigit.intValue());
            sb2.append(",");
            sb2.append(digitOrTen - 1);
            sb2.append("]\\.xlog$");
            return sb2.toString();
        }
    }

    /**
     * Outcome of one HTTP attempt. code is the HTTP status, or -1 for a network error, and
     * throwable is set only for network errors.
     */
    public interface ResultCallback {
        void onFailure(int code, String message, Throwable throwable);

        void onSuccess(int code, String message);
    }

    /**
     * Final outcome of a retried upload; uploadType carries the day range the upload was made for.
     */
    public interface UploadListener {
        void onFailure(int uploadType, int code, String message, Throwable throwable);

        void onSuccess(int uploadType, int code, String message);
    }
}

/*
 * Implements FileUploader by posting files as multipart forms through HttpUploader. Each request
 * goes to a URL carrying a base64 cookie and the app id as query parameters. uploadFilteredDir
 * zips a directory's entries, with password, filter and tag, into an upload_tmp folder. Entries
 * reaching 2 MiB in running size are split into separately zipped and posted groups. Each post's
 * result goes to UploadFileReporter, and a DNS-type failure is retried once against a resolved or
 * fallback IP. Successful uploads delete their zip. Failed ones are queued with UploadManager or
 * deleted, depending on LogUploader.mapUploadType, and offline zips are queued instead of posted.
 */
package sg.bigo.framework.service.uploadfile;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

import sg.bigo.common.AppContext;
import sg.bigo.common.FileUtils;
import sg.bigo.common.ThreadUtils;
import sg.bigo.common.ZipUtils;

import app.lifecycle.AbstractComponent;

import sg.bigo.framework.service.uploadfile.manage.LogUploader;
import sg.bigo.framework.service.uploadfile.manage.UploadManager;
import sg.bigo.framework.service.uploadfile.manage.UploadTask;

public class UploadFileService extends AbstractComponent implements FileUploader {
    /**
     * This media type is used for every file part, including zip archives.
     */
    private final static MediaType TEXT_PLAIN_MEDIA_TYPE = MediaType.parse("text/plain; charset=utf-8");
    /**
     * 上传所需的环境变量，由 {@link UploadEnv} 提供：
     * 1. {@link OkHttpClient} client
     * 2. 静态附加数据 cookie
     * 3. appId
     * 4. uid / deviceId
     */
    private UploadEnv config;

    public UploadFileService(Context context, @NonNull UploadEnv config) {
        super(context);
        this.config = config;
    }

    @Override
    protected void onInitialize() {
    }

    /**
     * Identifies the uploader in zip names: the uid as decimal text, or the device id when the uid
     * is 0.
     */
    private String getDeviceOrUid() {
        final long uid = config.getUid();
        if (uid == 0) {
            return config.getDeviceId();
        }
        return "" + uid;
    }

    /**
     * Converts to whole mebibytes by integer division, counting anything under 1 MiB as 1. For
     * example, 3,500,000 bytes gives 3 and 500,000 bytes gives 1.
     */
    private long toMegabytes(long size) {
        if (size < 1024L * 1024L) {
            return 1L;
        }
        return size / 1024 / 1024;
    }

    /**
     * Uses the environment's client when it supplies one. Otherwise it asks a fresh
     * HttpUploader.HttpClients instance for a client on every call.
     */
    public OkHttpClient getHttpClient() {
        OkHttpClient httpClient = config.getHttpClient();
        if (httpClient == null) {
            return new HttpUploader.HttpClients().getClient(null);
        }
        return httpClient;
    }

    @Override
    public void uploadFilteredDir(@NonNull File file, FileFilter fileFilter, int uploadChannel, int uploadType, String password, String tag, UploadCallback callback) {
        final int appVersion = AppContext.getVersionCode();
        // The name has the form appLog_ver<versionName>_<versionCode>_<yyMMddHHmmss>_<uid or
        // device id>_<channel>.zip. Later steps insert _all or _indexN before the .zip suffix.
        String uploadName = "appLog_ver" + AppContext.getVersionName() + "_" + appVersion + "_" + new SimpleDateFormat("yyMMddHHmmss", Locale.ENGLISH).format(new Date()) + "_" +
                getDeviceOrUid() + "_" + uploadChannel + ".zip";
        Log.d("UploadFileService", "file：" + file.getName() + ",uploadName:" + uploadName);
        String url = UploadServers.getUploadUrl(uploadChannel);
        // An empty URL for the channel falls back to the built-in default endpoint.
        if (TextUtils.isEmpty(url)) {
            url = "https://upload.example/logs/upload_log.php?";
        }
        final byte[] cookie = config.getCookie();
        final int appId = config.getAppId();
        // The cookie is base64-encoded with NO_WRAP so it stays on one line inside the query. A
        // null cookie yields an empty cookie value.
        String queryString = "cookie=" + (cookie == null ? "" : Base64.encodeToString(cookie, Base64.NO_WRAP))
                + "&appId=" + appId;
        url = appendQuery(url, queryString);
        zipAndUpload(uploadChannel, uploadType, file, url, uploadName, fileFilter, password, tag, callback);
    }

    @Override
    public void uploadFile(@NonNull File file, int uploadChannel, int uploadType, UploadCallback callback) {
        String url = UploadServers.getUploadUrl(uploadChannel);
        if (TextUtils.isEmpty(url)) {
            url = "https://upload.example/logs/upload_log.php?";
        }
        final byte[] cookie = config.getCookie();
        final int appId = config.getAppId();
        String queryString = "cookie=" + (cookie == null ? "" : Base64.encodeToString(cookie, Base64.NO_WRAP))
                + "&appId=" + appId;
        url = appendQuery(url, queryString);
        // Posts the file as it is, with no zipping, grouping or trigger report, as a multipart
        // field named file.
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        multipartBuilder.setType(MultipartBody.FORM);
        multipartBuilder.addFormDataPart("file", file.getName(), RequestBody.create(TEXT_PLAIN_MEDIA_TYPE,
                file));
        postFile(uploadChannel, uploadType, url, file, callback, multipartBuilder.build());
    }

    private void zipAndUpload(int uploadType, int uploadChannel, File dir, String url, String uploadName, FileFilter fileFilter, String password, String tag, UploadCallback callback) {
        /*
         * Step1: 压缩、加密
         */
        File zipDir = new File(AppContext.getContext().getExternalFilesDir(null) + File.separator + "upload_tmp");
        // Creates the shared upload_tmp folder that holds every zip and every per-group staging
        // folder.
        if (!zipDir.exists() || !zipDir.isDirectory()) {
            zipDir.mkdir();
        }
        String uploadFileName = uploadName;
        // Guarantees the .zip suffix that the later replace(".zip", ...) calls rely on to insert
        // _all or _indexN.
        if (!uploadName.endsWith(".zip")) {
            uploadFileName = uploadName + ".zip";
        }
        final String uploadZipPathDir = zipDir.getAbsolutePath() + File.separator;
        File[] contentFiles = dir.listFiles();
        // listFiles returns null when dir is not a readable directory. In that case nothing is
        // zipped or reported and the callback is never called.
        if (contentFiles == null) {
            return;
        }
        ArrayList<Integer> fileIndexList = new ArrayList<>();
        long singleFileSize = 0L;
        // Closes a group at the entry where the running total reaches 2 by toMegabytes, then
        // restarts the count. For example, entries of 1.5, 0.8 and 0.3 MiB give totals of 1 and
        // then 2, so index 1 is recorded. The count restarts at the third entry, leaving it in a
        // remainder group.
        for (int i = 0; i < contentFiles.length; i++) {
            File contentFile = contentFiles[i];
            singleFileSize = contentFile.length() + singleFileSize;
            long sizeToMb = toMegabytes(singleFileSize);
            if (sizeToMb >= 2) {
                fileIndexList.add(i);
                singleFileSize = 0;
            }
        }
        // When no group closed, the whole directory goes into one <name>_all.zip, built with the
        // caller's filter, password and tag.
        if (dir.isFile() || fileIndexList.isEmpty()) {
            // 不需要分包
            String allUploadFileName = uploadFileName.replace(".zip", "_all.zip");
            File uploadFile = new File(uploadZipPathDir, allUploadFileName);
            ZipUtils.zip(dir.getAbsolutePath(), uploadFile.getAbsolutePath(), password, fileFilter, tag);
            // A zip of length 0, or one that was never written, is deleted and the upload stops
            // without a callback.
            if (uploadFile.getAbsolutePath() == null || uploadFile.length() < 1) {
                uploadFile.delete();
                return;
            }
            // The trigger is reported before the network check, so it is recorded for queued zips
            // as well.
            UploadFileReporter.getInstance().reportTrigger(uploadType, uploadFile.getAbsolutePath(), uploadChannel);
            if (ThreadUtils.isNetworkAvailable()) {
                //直接上传
                MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
                multipartBuilder.setType(MultipartBody.FORM);
                multipartBuilder.addFormDataPart("file", uploadFile.getName(), RequestBody.create(TEXT_PLAIN_MEDIA_TYPE,
                        uploadFile));
                postFile(uploadType, uploadChannel, url, uploadFile, new UploadCallback() {
                    @Override
                    public void onSuccess(int statusCode, String reasonPhrase) {
                        if (callback != null) {
                            callback.onSuccess(statusCode, reasonPhrase);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String reasonPhrase, Throwable error) {
                        // On failure, the zip is kept and queued for a later retry with the mapped
                        // type when LogUploader maps the channel. An unmapped channel (-1) has its
                        // zip deleted instead. The caller's callback is told of the failure either
                        // way.
                        final int realUploadType = LogUploader.mapUploadType(uploadChannel);
                        if (realUploadType != -1 && uploadFile.getAbsoluteFile() != null) {
                            UploadManager.getInstance().addTask(
                                    UploadTask.create(uploadType, uploadFile.getAbsolutePath(), realUploadType));
                        }
                        if (LogUploader.mapUploadType(uploadChannel) == -1) {
                            uploadFile.delete();
                        }
                        if (callback != null) {
                            callback.onFailure(statusCode, reasonPhrase, error);
                        }
                    }
                }, multipartBuilder.build());
            } else {
                if (uploadFile.getAbsolutePath() == null) {
                    return;
                }
                // When offline, the zip is queued with the raw channel value rather than a mapped
                // type, and the callback is not called.
                UploadManager.getInstance().addTask(
                        UploadTask.create(uploadType, uploadFile.getAbsolutePath(), uploadChannel));
            }
            return;
        }
        // Walks every entry, uploading each closed group from its own indexN folder. Entries after
        // the last boundary stay listed in files for the remainder step below.
        ArrayList<String> files = new ArrayList<>();
        splitZipUpload(0, 0, contentFiles, files, fileIndexList, uploadFileName, uploadZipPathDir, uploadType, uploadChannel, url, fileFilter, password, tag, callback);
        // 处理不足2M的部分
        if (!files.isEmpty()) {
            // Entries after the last boundary form one more group, numbered after the closed ones.
            // Continuing the 1.5/0.8/0.3 MiB example, index0 holds the first two entries and the
            // third becomes _index1.zip, staged in folder index1.
            uploadFileName = uploadFileName.replace(".zip", "_index" + fileIndexList.size() + ".zip");
            File uploadFile = new File(uploadZipPathDir, uploadFileName);
            ArrayList<String> fileNameArray = new ArrayList<>(files);
            File zipSourceFile = new File(uploadZipPathDir, "index" + fileIndexList.size() + java.io.File.separator);
            if (!zipSourceFile.exists()) {
                zipSourceFile.mkdir();
            }
            for (int i = 0; i < fileNameArray.size(); i++) {
                String filePath = fileNameArray.get(i);
                File moveFile = new File(filePath);
                // Each group's files are gathered into its staging folder so the folder can be
                // zipped as one source and then removed by uploadZipFile.
                FileUtils.move(moveFile, new File(zipSourceFile, moveFile.getName()));
            }
            uploadZipFile(zipSourceFile.getAbsolutePath(), uploadFile.getAbsolutePath(), uploadType, uploadChannel, url, fileFilter, password, tag, callback);
            files.clear();
        }
    }

    /**
     * Walks fileArray recursively, one stack frame per entry, adding each entry's path to files.
     * When currentIndex equals the next boundary in indexList, it stages the group, uploads it as
     * _index<uploadIndex>.zip, clears files and advances uploadIndex. Boundaries are ascending and
     * every index is visited, so the returned count equals indexList.size(). The caller uses
     * indexList.size() rather than this return value.
     */
    private int splitZipUpload(int currentIndex, int uploadIndex, File[] fileArray,
                               ArrayList<String> files, ArrayList<Integer> indexList,
                               String uploadFileName, String uploadPathDir, int uploadType, int uploadChannel,
                               String url, FileFilter fileFilter, String password, String tag, UploadCallback callback) {
        // 累计满2M时将当前分组打包上传
        files.add(fileArray[currentIndex].getAbsolutePath());
        // The bound check keeps indexList.get in range once the last boundary has been used.
        if (uploadIndex < indexList.size() && currentIndex == indexList.get(uploadIndex)) {
            String newUploadFileName = uploadFileName.replace(".zip", "_index" + uploadIndex + ".zip");
            File uploadFile = new File(uploadPathDir, newUploadFileName);
            ArrayList<String> fileNameArray = new ArrayList<>(files);
            File zipSourceFile = new File(uploadPathDir, "index" + uploadIndex + java.io.File.separator);
            if (!zipSourceFile.exists()) {
                zipSourceFile.mkdir();
            }
            for (int i = 0; i < fileNameArray.size(); i++) {
                String filePath = fileNameArray.get(i);
                File moveFile = new File(filePath);
                FileUtils.move(moveFile, new File(zipSourceFile, moveFile.getName()));
            }
            uploadZipFile(zipSourceFile.getAbsolutePath(), uploadFile.getAbsolutePath(), uploadType, uploadChannel, url, fileFilter, password, tag, callback);
            files.clear();
            uploadIndex++;
        }
        currentIndex++;
        if (currentIndex < fileArray.length) {
            return splitZipUpload(currentIndex, uploadIndex, fileArray, files, indexList, uploadFileName, uploadPathDir, uploadType, uploadChannel, url, fileFilter, password, tag, callback);
        }
        return uploadIndex;
    }

    /**
     * Zips one staging folder and reports the trigger. It then posts the zip, or queues it when
     * offline, with the same failure handling as the single-zip path, and finally deletes the
     * staging folder.
     */
    private void uploadZipFile(String fileSourcePath, String uploadZipPath, int uploadType, int uploadChannel, String url, FileFilter fileFilter, String password, String tag, UploadCallback callback) {
        File zipFile = new File(uploadZipPath);
        ZipUtils.zip(fileSourcePath, uploadZipPath, password, fileFilter, tag);
        if (zipFile.getAbsolutePath() == null || zipFile.length() < 1) {
            zipFile.delete();
            return;
        }
        UploadFileReporter.getInstance().reportTrigger(uploadType, zipFile.getAbsolutePath(), uploadChannel);
        if (ThreadUtils.isNetworkAvailable()) {
            //直接上传
            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
            multipartBuilder.setType(MultipartBody.FORM);
            multipartBuilder.addFormDataPart("file", zipFile.getName(), RequestBody.create(TEXT_PLAIN_MEDIA_TYPE,
                    zipFile));
            postFile(uploadType, uploadChannel, url, zipFile, new UploadCallback() {
                @Override
                public void onSuccess(int statusCode, String reasonPhrase) {
                    if (callback != null) {
                        callback.onSuccess(statusCode, reasonPhrase);
                    }
                }

                @Override
                public void onFailure(int statusCode, String reasonPhrase, Throwable error) {
                    final int realUploadType = LogUploader.mapUploadType(uploadChannel);
                    if (realUploadType != -1 && zipFile.getAbsolutePath() != null) {
                        UploadManager.getInstance().addTask(
                                UploadTask.create(uploadType, zipFile.getAbsolutePath(), realUploadType));
                    }
                    if (LogUploader.mapUploadType(uploadChannel) == -1) {
                        zipFile.delete();
                    }
                    if (callback != null) {
                        callback.onFailure(statusCode, reasonPhrase, error);
                    }
                }
            }, multipartBuilder.build());
        } else {
            if (zipFile.getAbsolutePath() == null) {
                return;
            }
            UploadManager.getInstance().addTask(
                    UploadTask.create(uploadType, zipFile.getAbsolutePath(), uploadChannel));
        }

        // delete source
        FileUtils.delete(new File(fileSourcePath));
    }

    /**
     * Sends the prepared body and maps the outcome. An UnknownHostException, or a message
     * mentioning dns, is reported with code 3 and retried through postFileToIp. Other IO errors
     * are reported with code 2 and failed with 2. HTTP responses are reported with their own code,
     * and only a 2xx response deletes the uploaded file.
     */
    private void postFile(int uploadType, int uploadChannel, String url, File uploadFile, UploadCallback callback, RequestBody requestBody) {
        HttpUploader.getInstance().sendRequest(getHttpClient(), url, requestBody, null, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("UploadFileService", "post failed:" + e.getMessage());
                if (e instanceof UnknownHostException || (e.getMessage() != null && e.getMessage().contains("dns"))) {
                    UploadFileReporter.getInstance().reportUploadResult(uploadType, formatSizeMb(uploadFile.length()), 3, e.getClass().getName() + ":" + e.getMessage(), uploadFile.getName());
                    // The callback is not called here. postFileToIp calls it, except when it
                    // cannot parse the URL or gets no IP, where it returns silently.
                    postFileToIp(uploadType, requestBody, uploadFile, callback);
                } else {
                    UploadFileReporter.getInstance().reportUploadResult(uploadType, formatSizeMb(uploadFile.length()), 2, e.getClass().getName() + ":" + e.getMessage(), uploadFile.getName());
                    if (callback != null) {
                        callback.onFailure(2, e.getMessage(), e);
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    Log.d("UploadFileService", "post success:" + response.request().url().toString());
                    UploadFileReporter.getInstance().reportUploadResult(uploadType, formatSizeMb(uploadFile.length()), response.code(), response.message(), uploadFile.getName());
                    if (callback != null) {
                        callback.onSuccess(response.code(), response.message());
                    }
                    uploadFile.delete();
                } else {
                    Log.e("UploadFileService", "post failed:" + response.message());
                    UploadFileReporter.getInstance().reportUploadResult(uploadType, formatSizeMb(uploadFile.length()), response.code(), response.message(), uploadFile.getName());
                    if (callback != null) {
                        callback.onFailure(response.code(), response.message(), null);
                    }
                }
                // Closing the body releases the HTTP connection. Exceptions while closing are only
                // printed.
                if (response.body() != null) {
                    try {
                        response.body().close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Retries the same request body against an IP address. It looks up the URL for uploadType,
     * resolves its host, substitutes the IP for the host text and re-appends cookie and appId.
     * Results are reported with that IP and a fixed channel value of 12. A second DNS-type failure
     * gives code 3, and any other IO error gives code 2.
     */
    private void postFileToIp(int uploadType, RequestBody requestBody, File uploadFile, UploadCallback callback) {
        String urlOrigin = UploadServers.getUploadUrl(uploadType);
        URI uri;
        try {
            uri = new URI(urlOrigin);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            uri = null;
        }
        if (uri == null) {
            return;
        }
        String hostName = uri.getHost();
        String ip = resolveHost(hostName);
        // An empty string means resolution produced no addresses, and the callback is then never
        // called.
        if (ip.isEmpty()) {
            return;
        }
        // Pattern.quote and Matcher.quoteReplacement make the dots in the host and the IP literal,
        // so only the exact host text is replaced, and only its first occurrence.
        String url = urlOrigin.replaceFirst(Pattern.quote(hostName), Matcher.quoteReplacement(ip));
        final byte[] cookie = config.getCookie();
        final int appId = config.getAppId();
        String queryString = "cookie=" + (cookie == null ? "" : Base64.encodeToString(cookie, Base64.NO_WRAP))
                + "&appId=" + appId;
        url = appendQuery(url, queryString);

        HttpUploader.getInstance().sendRequest(getHttpClient(), url, requestBody, null, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("UploadFileService", "post failed:" + e.getMessage());
                if (e instanceof UnknownHostException || (e.getMessage() != null && e.getMessage().contains("dns"))) {
                    UploadFileReporter.getInstance().reportUploadResultWithIp(ip, 12, formatSizeMb(uploadFile.length()), 3, e.getClass().getName() + ":" + e.getMessage(), uploadFile.getName());
                    if (callback != null) {
                        callback.onFailure(3, e.getMessage(), e);
                    }
                } else {
                    UploadFileReporter.getInstance().reportUploadResultWithIp(ip, 12, formatSizeMb(uploadFile.length()), 2, e.getClass().getName() + ":" + e.getMessage(), uploadFile.getName());
                    if (callback != null) {
                        callback.onFailure(2, e.getMessage(), e);
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    Log.d("UploadFileService", "post success:" + response.request().url().toString());
                    UploadFileReporter.getInstance().reportUploadResultWithIp(ip, 12, formatSizeMb(uploadFile.length()), response.code(), response.message(), uploadFile.getName());
                    if (callback != null) {
                        callback.onSuccess(response.code(), response.message());
                    }
                    uploadFile.delete();
                } else {
                    Log.e("UploadFileService", "post failed:" + response.message());
                    UploadFileReporter.getInstance().reportUploadResultWithIp(ip, 12, formatSizeMb(uploadFile.length()), response.code(), response.message(), uploadFile.getName());
                    if (callback != null) {
                        callback.onFailure(response.code(), response.message(), null);
                    }
                }
                if (response.body() != null) {
                    try {
                        response.body().close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Returns one resolved address chosen at random, spreading retries across them. An
     * UnknownHostException falls back to UploadServers.randomHost. An empty address list yields an
     * empty string.
     */
    private String resolveHost(String hostName) {
        String[] ips = null;
        try {
            InetAddress[] addresses = InetAddress.getAllByName(hostName);
            if (addresses != null && addresses.length > 0) {
                ips = new String[addresses.length];
                for (int i = 0; i < addresses.length; i++) {
                    InetAddress address = addresses[i];
                    String ip = address.getHostAddress();
                    ips[i] = ip;
                }
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return UploadServers.randomHost();
        }
        if (ips == null || ips.length == 0) {
            return "";
        }
        return ips[new Random().nextInt(ips.length)];
    }

    /**
     * Divides by 1024 with truncation, and 1024 bytes or fewer give "1". For example, 5000 bytes
     * gives "4".
     */
    private String formatSizeMb(long size) {
        if (size <= 1024L) {
            return "1";
        }
        return String.valueOf(size / 1024L);
    }

    /**
     * Joins the query correctly in all three cases: "a?" becomes "a?q", "a?x=1" becomes "a?x=1&q",
     * and "a" becomes "a?q".
     */
    private String appendQuery(String url, String query) {
        if (url.contains("?")) {
            return url + (url.endsWith("?") ? "" : "&") + query;
        } else {
            return url + "?" + query;
        }
    }
}

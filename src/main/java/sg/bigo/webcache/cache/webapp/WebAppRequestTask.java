/*
 * Requests web app info from the configured URL once for each web app id. Each request sends a
 * JSON body, and its response is saved into CacheManager.rootDir under a timestamped name. When a
 * download reaches DONE, the response is parsed into a WebAppInfo and the file is deleted. A
 * response whose id differs from the requested one is dropped. Otherwise the local metadata.json
 * is compared by version and diff_version, and a WebAppInstallTask is launched with the resulting
 * status.
 */
package sg.bigo.webcache.cache.webapp;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import sg.bigo.webcache.cache.CacheConfig;
import sg.bigo.webcache.cache.CacheLogger;
import sg.bigo.webcache.cache.CacheManager;
import sg.bigo.webcache.cache.common.task.BaseTask;
import sg.bigo.webcache.file.FileUtils;
import sg.bigo.webcache.core.webapp.models.AppResInfo;
import sg.bigo.webcache.core.webapp.models.AppStatus;
import sg.bigo.webcache.core.webapp.models.Metadata;
import sg.bigo.webcache.download.DownloadStateListener;
import sg.bigo.webcache.download.DownloadTask;
import sg.bigo.webcache.download.model.DownloadState;
import sg.bigo.webcache.stat.DownloadStat;
import sg.bigo.webcache.stat.FileErrorStat;

/**
 * Preload webApp from WebServer.
 */

public class WebAppRequestTask extends BaseTask {

    /**
     * Host app id, passed through to each WebAppInstallTask; the web app ids sent in the requests
     * come from config.getAppIds().
     */
    private final int appId;
    private final CacheConfig config;
    private final Gson gson;

    public WebAppRequestTask(String name, int appId, boolean executeInNewThread, CacheConfig config) {
        super(name, executeInNewThread);
        this.appId = appId;
        this.config = config;
        gson = new GsonBuilder().create();
    }

    /**
     * Returns null when the app name, platform or version is empty; otherwise builds an object
     * with fields app, version, platform and web_app_id, e.g. web_app_id 42 for id 42.
     */
    private String buildRequestBody(int appId) throws Exception {
        if (TextUtils.isEmpty(config.getAppName()) ||
            TextUtils.isEmpty(config.getPlatform()) ||
            TextUtils.isEmpty(config.getVersion())) return null;

        JSONObject json = new JSONObject();
        json.put("app", config.getAppName());
        json.put("version", config.getVersion());
        json.put("platform", config.getPlatform());
        json.put("web_app_id", appId);

        return json.toString();
    }

    @Override
    public void run() {
        try {
            if (this.config == null) return;
            List<Integer> appIds = this.config.getAppIds();
            if (appIds == null || appIds.size() <= 0) return;
            String url = this.config.getUrl();
            if (TextUtils.isEmpty(url)) return;
            for (final int id : appIds) {
                String json = buildRequestBody(id);
                // The body depends only on config apart from the id, so a null body for one id
                // means every id would fail, and the whole loop ends.
                if (json == null) return;
                RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);

                DownloadTask.Builder builder = new DownloadTask.Builder();
                builder.setUrl(url);
                builder.setBody(body);
                builder.setDownloadPath(CacheManager.rootDir); //Save to WebCache root dir.
                // The id and the current millisecond time keep response files for different ids
                // and runs apart, e.g. web_app_42_<millis>.
                builder.setFilename("web_app_" + id + "_" + System.currentTimeMillis());
                builder.setListener(new DownloadStateListener() {
                    @Override
                    public void onStateChanged(DownloadTask downloadTask, DownloadState downloadState) {
                        try {
                            CacheLogger.info("webAppReqTask >> WebAppZipDownload >> " + downloadTask.getTaskData().toString() + " >> " + downloadState.toString());
                            DownloadStat.Companion.reportDownloadFailure(true, downloadState, config, downloadTask.getTaskData());
                            // Only a finished download whose file exists goes on to onDownloaded.
                            if (downloadState != DownloadState.DONE) return;

                            String localWebAppInfoPath = downloadTask.getTaskData().getFileExistPath(); // localWebAppInfo path.
                            CacheLogger.info("webAppReqTask >> WebAppInfoLocalFile >> " + localWebAppInfoPath);
                            File localWebInfoFile = new File(localWebAppInfoPath);
                            if (!localWebInfoFile.exists()) return;
                            onDownloaded(id, downloadTask);
                        } catch (Exception e) {
                            FileErrorStat.Companion.reportCrash(e.toString(), config);
                            CacheLogger.error(e.toString());
                        }
                    }
                });
                DownloadTask downloadTask = builder.build();
                downloadTask.start();
            }
        } catch (Exception e) {
            CacheLogger.error(e.toString());
        }
    }

    /**
     * Parses the file at downloadPath/filename, returns if it holds no data, and deletes the
     * response before checking that the reported id matches the requested one.
     */
    private void onDownloaded(int appId, DownloadTask downloadTask) throws Exception {
        DownloadTask.DownloadTaskData taskInfo = downloadTask.getTaskData();

        AppResInfo.WebAppInfo webAppInfo = parseAppInfo(taskInfo.getDownloadPath() + File.separator + taskInfo.getFilename());
        if (webAppInfo == null) {
            CacheLogger.error("webAppReqTask >> webAppInfo >> Local file did not exist!!!!");
            return;
        }
        CacheLogger.info("webAppReqTask >> webAppInfo >> " + webAppInfo.toString());
        File file = new File(downloadTask.getTaskData().getFileExistPath());
        file.delete();

        // A response for another web app id is ignored; it has already been deleted above.
        if (webAppInfo.id != appId) return;
        Metadata metadata = readLocalMetadata(webAppInfo.id);
        AppStatus status = compareStatus(webAppInfo, metadata);
        CacheLogger.info("webAppReqTask >> updateStatus >> " + status.toString());
        launchInstall(webAppInfo, status); // install or update.
    }

    private AppResInfo.WebAppInfo parseAppInfo(String localPath) throws Exception {
        AppResInfo appRes = AppResInfo.createFromJson(FileUtils.INSTANCE.readText(localPath));
        if (appRes != null && appRes.data != null) {
            return appRes.data;
        }
        return null;
    }

    /**
     * No local metadata gives INSTALL, and equal version and diff_version give NEWEST. Equal
     * version only gives PATCH, and anything else gives INSTALL. For example, local 3/1 with
     * remote 3/2 gives PATCH, and local 3/1 with remote 4/0 gives INSTALL.
     */
    private AppStatus compareStatus(AppResInfo.WebAppInfo remote, Metadata metadata) {
        if (metadata == null) {
            return AppStatus.INSTALL;
        }
        CacheLogger.info("webAppReqTask >> Metadata Local >> " + metadata.toString());
        if (metadata.getVersion() == remote.version && metadata.getDiff_version() == remote.diff_version) {
            return AppStatus.NEWEST;
        }
        if (remote.version == metadata.getVersion()) {
            return AppStatus.PATCH;
        }
        return AppStatus.INSTALL;
    }

    /**
     * Reads rootDir/<id>/metadata.json, the file the install task copies in, and returns null when
     * it does not exist.
     */
    private Metadata readLocalMetadata(int appId) {
        File file = new File(CacheManager.rootDir + File.separator + appId + File.separator + "metadata.json");
        if (!file.exists()) return null;
        String json = FileUtils.INSTANCE.readText(file.getAbsolutePath());
        return gson.fromJson(json, Metadata.class);
    }

    private void launchInstall(AppResInfo.WebAppInfo remote, AppStatus status) {
        // One install task is created per accepted response; it gets the host appId and config,
        // and false for executeInNewThread.
        new WebAppInstallTask(WebAppInstallTask.class.getSimpleName(), appId, false, config, remote, status).execute();
    }

}

/*
 * Brings each resource listed in one preload info into the local cache and the in-memory cache
 * manager. process walks the resource list. Entries with no status are loaded straight into memory
 * when their file exists and downloaded otherwise. Entries marked DELETE lose their file and their
 * list slot, and entries marked UPDATE are downloaded. Each finished download records headers and
 * the local path on its entry, clears its status, rewrites the info file and registers the entry
 * in memory.
 */
package sg.bigo.webcache.core.webpreload;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Headers;

import sg.bigo.webcache.WebCacher;
import sg.bigo.webcache.cache.CacheConfig;
import sg.bigo.webcache.cache.CacheLogger;
import sg.bigo.webcache.cache.CacheManager;
import sg.bigo.webcache.file.FileUtils;
import sg.bigo.webcache.cache.utils.task.BaseTask;
import sg.bigo.webcache.core.webpreload.models.WebPreloadInfo;
import sg.bigo.webcache.download.DownloadStateListener;
import sg.bigo.webcache.download.DownloadTask;
import sg.bigo.webcache.download.model.DownloadState;
import sg.bigo.webcache.stat.DownloadStat;

public class PreloadResourceTask extends BaseTask {

    private final CacheConfig cacheConfig;
    private final WebPreloadInfo preloadInfo;
    private final int cacheId;
    private final String filePath;
    /**
     * One Gson instance serializes both the info file and the header maps.
     */
    private final Gson gson = new GsonBuilder().create();

    public PreloadResourceTask(String taskName, int cacheId, boolean background,
                               WebPreloadInfo preloadInfo, String filePath, CacheConfig cacheConfig) {
        super(taskName, background);
        this.cacheId = cacheId;
        this.filePath = filePath;
        this.preloadInfo = preloadInfo;
        this.cacheConfig = cacheConfig;
    }

    /**
     * 更新WebResInfo本地文件
     */
    protected synchronized void saveToFile() {
        String preloadStr = gson.toJson(preloadInfo);
        FileUtils.INSTANCE.writeText(filePath, preloadStr);
    }

    /**
     * 更新内存
     */
    private void updateMemory(WebPreloadInfo.WebResInfo resInfo) {
        // Registers the resource under this task's cache id with the info's injection setting.
        WebCacher.Companion.getInstance().cacheManager.addPreload(cacheId, this.preloadInfo.config.injection, resInfo);
        CacheLogger.info("SquirrelResource >> ResUpdate >> " + resInfo.url + " >> resource had update memory...");
    }

    @Override
    public void process() {
        try {
            if(this.preloadInfo == null || this.preloadInfo.resources == null
                    || this.preloadInfo.resources.size() <= 0) {
                CacheLogger.info("SquirrelResource >> ResUpdate >> miss some field necessary...");
                return;
            }

            Iterator<WebPreloadInfo.WebResInfo> it = this.preloadInfo.resources.iterator();
            while (it.hasNext()) {
                final WebPreloadInfo.WebResInfo resInfo = it.next();
                // Entries are skipped, not removed, when the app id or the URL is empty. An empty
                // app id therefore skips every entry.
                if (TextUtils.isEmpty(this.preloadInfo.appid) || TextUtils.isEmpty(resInfo.url)) {
                    continue;
                }

                // A null status marks an entry as current. A file still on disk is served from
                // memory without a download, and a missing file is switched to UPDATE so it is
                // fetched again.
                if (resInfo.resStatus == null) {
                    if (FileUtils.INSTANCE.exists(resInfo.localPath)) {
                        CacheLogger.info("SquirrelResource >> [RES ORIGIN]: " + resInfo.url);
                        updateMemory(resInfo);
                        continue;
                    } else {
                        resInfo.resStatus = ResStatus.UPDATE;
                    }
                }

                switch (resInfo.resStatus) {
                    case DELETE: {
                        CacheLogger.info("SquirrelResource[RES DELETE]: " + resInfo.url);
                        FileUtils.INSTANCE.delete(resInfo.localPath);
                        // Removal goes through the iterator so the loop can go on. The file is
                        // saved after each removal so the stored list matches the one in memory.
                        it.remove();
                        saveToFile();
                        break;
                    }
                    case UPDATE: {
                        CacheLogger.info("SquirrelResource[RES UPDATE]: " + resInfo.url);
                        downloadResource(resInfo);
                        break;
                    }
                    // Any other status leaves the entry as it is.
                    default:
                        break;
                }

            }
        } catch (Exception e) {
            CacheLogger.error(e.toString());
        }

    }

    private void downloadResource(final WebPreloadInfo.WebResInfo resInfo) {

        CacheLogger.info("SquirrelResource >> ResDownload >> " + resInfo.url + " need download...");

        // Resources of one app share a folder named after its app id under the resources dir.
        String resPath = CacheManager.resourcesDir + File.separator + this.preloadInfo.appid;
        String downloadPath = buildCachePath(resPath, resInfo.url);
        // Both checks must hold: the app folder must lie under the resources dir, and the download
        // folder must lie under the app folder. An app id or URL path that resolves anywhere else
        // is skipped without a download.
        if (!isInsideDir(String.valueOf(CacheManager.resourcesDir), resPath) || !isInsideDir(resPath, downloadPath)) {
            CacheLogger.info("SquirrelResource >> ResDownload >> " + resInfo.url + " path outside resources dir, skip...");
            return;
        }

        DownloadTask.Builder builder = new DownloadTask.Builder();
        builder.setUrl(resInfo.url);
        builder.setDownloadPath(downloadPath);
        builder.setListener(new DownloadStateListener() {
            @Override
            public void onStateChanged(DownloadTask task, DownloadState state) {
                DownloadStat.Companion.reportDownloadFailure(false, state, cacheConfig, task.getTaskData());
                if (state != DownloadState.DONE) {
                    return;
                }
                CacheLogger.info("SquirrelResource >> ResDownload >> " + task.getTaskData().getUrl() + " download complete...");
                // Headers, path and status are all set before the save, so both the written file
                // and the memory entry see the finished entry.
                resInfo.headers = buildHeaders(resInfo.mime, task.getTaskData().getResHeaders());
                resInfo.localPath = task.getTaskData().getDownloadPath() + "/" + task.getTaskData().getFilename();
                // Clearing the status marks the entry as current, so the next process run loads it
                // from disk instead of downloading it again.
                resInfo.resStatus = null;
                saveToFile();
                WebCacher.Companion.getInstance().cacheManager.addPreload(cacheId, preloadInfo.config.injection, resInfo);
                CacheLogger.info("SquirrelResource >> ResUpdate >> " + resInfo.url + " >> resource had update memory...");
            }
        });
        DownloadTask task = builder.build();
        task.start();
    }

    /**
     * Returns a JSON object string that maps header names to values. Without response headers it
     * falls back to a wildcard CORS origin and uses the resource's MIME type as the content type.
     */
    private String buildHeaders(String mime, Headers resHeaders) {
        Map<String, String> headers = new HashMap<>();
        if (resHeaders == null) {
            headers.put("access-control-allow-origin", "*");
            headers.put("content-type", mime);
        } else {
            int size = resHeaders.size();
            for (int i = 0; i < size; i++) {
                String name = resHeaders.name(i);
                // get returns a single value for each name, so a header repeated in the response,
                // such as several Set-Cookie lines, keeps only one value.
                headers.put(name, resHeaders.get(name));
            }
        }

        return gson.toJson(headers);
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. The separator in the
     * prefix test keeps a sibling such as "/res/app2" from matching the base "/res/app". An
     * IOException counts as outside.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private String buildCachePath(String resPath, String url) {
        try {
            URL netUrl = new URL(url);
            String host = netUrl.getHost();
            String path = netUrl.getPath();
            String specialPath = host + path;
            if (!TextUtils.isEmpty(path) && !"/".equals(path)) {
                int index = specialPath.lastIndexOf("/");
                specialPath = specialPath.substring(0, index);
                resPath = resPath + "/" + specialPath;
            } else {
                resPath = resPath + "/" + host;
            }
        } catch (Exception e) {
            // malformed urls keep the base path
        }
        return resPath;
    }

}

/*
 * Fetches a preload configuration file for each domain in the cache config and hands each one to a
 * PreloadResourceTask. process first copies the stored configs' URLs and app ids into two lists.
 * For each configured URL it then reads the stored file when the URL is already known, or
 * downloads it otherwise. A finished download is parsed and, by its app id, either replaces that
 * app's stored config or is added as a new one, then merged with the previous info and preloaded.
 * The stored config list is saved through LocalConfigManager after each change.
 */
package sg.bigo.webcache.core.webpreload;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import sg.bigo.webcache.cache.CacheConfig;
import sg.bigo.webcache.cache.CacheLogger;
import sg.bigo.webcache.cache.CacheManager;
import sg.bigo.webcache.file.FileUtils;
import sg.bigo.webcache.cache.utils.task.BaseTask;
import sg.bigo.webcache.core.webpreload.models.LocalConfigs;
import sg.bigo.webcache.core.webpreload.models.WebPreloadInfo;
import sg.bigo.webcache.download.DownloadStateListener;
import sg.bigo.webcache.download.DownloadTask;
import sg.bigo.webcache.download.model.DownloadState;
import sg.bigo.webcache.stat.DownloadStat;

public class ConfigPreloadTask extends BaseTask {
    
    /**
     * Filled by loadLocalConfigs from localConfigs. downloadConfigs and checkAppidType read these
     * lists, so loading must happen before them.
     */
    private final List<String> localUrls = new ArrayList<>();
    private final List<String> localAppids = new ArrayList<>();
    /**
     * Read once in the constructor. handleDownloadedConfig edits its entries and its list, then
     * calls LocalConfigManager.saveConfigs.
     */
    private LocalConfigs localConfigs;
    private final CacheConfig cacheConfig;
    /**
     * Holds the cacheId constructor argument, which preloadConfig forwards to PreloadResourceTask.
     */
    private final int appId;

    public ConfigPreloadTask(String taskName, int cacheId, boolean background, CacheConfig cacheConfig) {
        super(taskName, background);
        this.appId = cacheId;
        this.cacheConfig = cacheConfig;
        this.localConfigs = LocalConfigManager.INSTANCE.getConfigs();// 获取本地配置
    }

    /**
     * Returns true when the base cache directory already takes up more than the configured cache
     * size, or when the size cannot be read. Example: a directory size of 120 and a cache size of
     * 100 give 20 > 0, so it counts as full. Sizes of 80 and 100 give -20, so it does not.
     */
    private boolean isDiskFull() {
        try {
            int configCacheSize = cacheConfig.getCacheSize();
            int diskSize = (int) FileUtils.INSTANCE.getSize(CacheManager.baseDir);
            int maxDiskSize = diskSize - configCacheSize;
            return maxDiskSize > 0;
        } catch (Exception ignore) {
            // treated as full when the size cannot be read
        }
        return true;
    }

    /**
     * 加载本地配置信息
     */
    private void loadLocalConfigs() {
        // Each stored config adds its url and its appid at the same index in the two lists.
        for (LocalConfigs.Config config : localConfigs.configs) {
            localUrls.add(config.url);
            localAppids.add(config.appid);
        }
        CacheLogger.info("SquirrelConfig >> Local Config: " + localUrls.toString() + "; Local Appid: " + localAppids.toString());
    }

    @Override
    public void process() {
        try {
            if (cacheConfig == null) {
                return;
            }
            List<String> configs = cacheConfig.getDomains();
            // Nothing is loaded or downloaded when no domains are configured.
            if (configs == null || configs.size() <= 0) {
                return;
            }

            // An exception from any URL's local read or parse leaves downloadConfigs and lands in
            // the catch below. Later URLs in the list are then not handled in that run.
            loadLocalConfigs();
            downloadConfigs(configs);
        } catch (Exception ex) {
            CacheLogger.error(ex.toString());
        }
    }



    /**
     * 根据config下载配置文件
     */
    private void downloadConfigs(List<String> configs) throws Exception {
        for (final String url : configs) {
            // A URL found among the stored configs is not downloaded here; its stored file is read
            // and preloaded instead.
            if (!localUrls.contains(url)) {//说明以前本地没有更新过
                CacheLogger.info("SquirrelConfig >> ConfigDownload >> " + url + " will download...");
                DownloadTask.Builder builder = new DownloadTask.Builder();
                builder.setUrl(url);// 设置url
                // All configs download into the configs directory. The download task picks the
                // file name, and handleDownloadedConfig rebuilds the full path from it.
                builder.setDownloadPath(CacheManager.configsDir);// 设置下载目录
                builder.setListener(new DownloadStateListener() {
                    @Override
                    public void onStateChanged(DownloadTask task, DownloadState state) {
                        // url is captured so the callback can record which configured domain the
                        // finished file came from.
                        onConfigDownloadState(url, task, state);
                    }
                });// 设置回调向
                DownloadTask downloadTask = builder.build();
                downloadTask.start();// 执行下载
            } else {
                for (LocalConfigs.Config config : localConfigs.configs) {
                    if (url.equals(config.url)) {
                        String localPath = config.path;
                        String localContent = FileUtils.INSTANCE.readText(localPath);
                        WebPreloadInfo preloadInfo = WebPreloadInfo.createFromJson(localContent);
                        CacheLogger.info("SquirrelConfig >> Config is ready exist! Load Memory!");
                        // The same parsed info is passed as both old and new, so the merge sees no
                        // separate previous version.
                        preloadConfig(preloadInfo, preloadInfo, localPath);
                        break;
                    }
                }
            }
        }
    }

    private void onConfigDownloadState(String url, DownloadTask task, DownloadState state) {
        try {
            // Called for every state change before the DONE check; what gets reported is decided
            // inside DownloadStat.
            DownloadStat.Companion.reportDownloadFailure(false, state, cacheConfig, task.getTaskData());

            if (state != DownloadState.DONE) {
                return;
            }
            CacheLogger.info("SquirrelConfig >> ConfigDownload >> " + url + " download complete...");
            // 拿到下载的数据，并解析。根据appid的不同，进行分类
            handleDownloadedConfig(url, task);
        } catch (Exception e) {
            CacheLogger.error(e.toString());
        }
    }

    private void handleDownloadedConfig(String url, DownloadTask task) {
        try {
            WebPreloadInfo oldPreloadInfo = null;
            DownloadTask.DownloadTaskData taskData = task.getTaskData();
            String downloadPath = taskData.getDownloadPath() + File.separator + taskData.getFilename();
            String content = FileUtils.INSTANCE.readText(downloadPath);
            WebPreloadInfo preloadInfo = WebPreloadInfo.createFromJson(content);
            // A file that does not parse or has no app id is deleted and not recorded. The URL
            // therefore stays unknown and is fetched again on a later run.
            if (null == preloadInfo || TextUtils.isEmpty(preloadInfo.appid)) {
                FileUtils.INSTANCE.delete(downloadPath);
                return;
            }
            int type = checkAppidType(preloadInfo.appid);// 判断新下载的。是新的配置信息，还是更新的配置信息
            switch (type) {
                case APPID_UPDATE_TYPE:
                    // Every stored entry with a matching app id is updated, not just the first.
                    // Its old file is parsed as the previous info before it is deleted, and the
                    // entry is then pointed at the new URL and file.
                    for (LocalConfigs.Config config : localConfigs.configs) {
                        if (config.appid.equals(preloadInfo.appid)) {
                            oldPreloadInfo = WebPreloadInfo.createFromJson(FileUtils.INSTANCE.readText(config.path));// 拿到旧的预加载信息
                            FileUtils.INSTANCE.delete(config.path);
                            //update config
                            config.url = url;
                            config.path = downloadPath;
                            config.update = System.currentTimeMillis();
                            CacheLogger.info("SquirrelConfig >> [UPDATE_TYPE]Appid: " + config.appid);
                            // Saves inside the loop, once for each matching entry.
                            LocalConfigManager.INSTANCE.saveConfigs();
                        }
                    }
                    break;
                case APPID_INSERT_TYPE:
                    // Only new app ids face the disk check; updates for known app ids are stored
                    // whatever the size.
                    if (isDiskFull()) {
                        CacheLogger.info("SquirrelConfig >> Disk had over limit, Rejection!");
                        FileUtils.INSTANCE.delete(downloadPath);
                        return;
                    }
                    CacheLogger.info("SquirrelConfig >> Disk had enough space, Load Start!");
                    // The new entry records the app id, the project name, the source URL, the
                    // file's injection setting, the downloaded path and the current time.
                    LocalConfigs.Config addConfig = new LocalConfigs.Config(preloadInfo.appid, preloadInfo.projectName, url, preloadInfo.config.injection, downloadPath, System.currentTimeMillis());
                    localConfigs.configs.add(addConfig);
                    LocalConfigManager.INSTANCE.saveConfigs();
                    CacheLogger.info("SquirrelConfig >> [INSERT_TYPE]New Config :" + addConfig.toString());
                    break;
                default:
                    break;
            }
            // For an insert, oldPreloadInfo is still null, so the merge gets no previous info.
            preloadConfig(oldPreloadInfo, preloadInfo, downloadPath);
        } catch (Exception ex) {
            CacheLogger.error(ex.toString());
        }
    }

    private static final int APPID_UPDATE_TYPE = 0;
    private static final int APPID_INSERT_TYPE = 1;

    /**
     * 判读 是否存在本地的appid列表中，如果不存在的话，将进行全量缓存
     */
    private int checkAppidType(String appid) {
        // Example: with stored app ids [a, b], app id b gives UPDATE and c gives INSERT. With no
        // app ids stored, every app id is INSERT.
        if (localAppids.size() == 0) {
            return APPID_INSERT_TYPE;
        }
        return localAppids.contains(appid) ? APPID_UPDATE_TYPE : APPID_INSERT_TYPE;
    }

    /**
     * 对缓存的配置信息进行预加载
     */
    private void preloadConfig(WebPreloadInfo oldPreloadInfo, WebPreloadInfo newPreloadInfo, String filePath) {
        // The merge runs before the resource task is built, so the task works on newPreloadInfo as
        // merged and writes that info back to filePath when resources change.
        PreloadConfigMerger.Companion.merge(oldPreloadInfo, newPreloadInfo);
        PreloadResourceTask preloadResourceTask = new PreloadResourceTask(PreloadResourceTask.class.getSimpleName(),
                this.appId, false, newPreloadInfo, filePath, cacheConfig);
        preloadResourceTask.execute();
    }

}

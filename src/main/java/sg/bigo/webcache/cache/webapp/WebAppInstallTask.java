/*
 * Installs or reuses one web app's files under CacheManager.rootDir/<id>, then registers each
 * resource listed in its resources.json with the cache manager. run chooses a path from the given
 * AppStatus. PATCH clears the app directories and downloads the full bundle. NEWEST reuses the
 * existing resources.json when it lists entries. Any other status downloads directly. After a
 * download finishes, the listener unzips the outer zip and checks certificate.json's MD5s. It then
 * copies metadata.json and app.bundle.zip into <id>_temp, unzips the bundle there, replaces the
 * old app directory and registers the resources.
 */
package sg.bigo.webcache.cache.webapp;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;

import sg.bigo.webcache.WebCacher;
import sg.bigo.webcache.cache.CacheConfig;
import sg.bigo.webcache.cache.CacheLogger;
import sg.bigo.webcache.cache.CacheManager;
import sg.bigo.webcache.cache.common.task.BaseTask;
import sg.bigo.webcache.file.FileUtils;
import sg.bigo.webcache.file.Md5Util;
import sg.bigo.webcache.file.ZipUtil;
import sg.bigo.webcache.core.webapp.models.AppResInfo;
import sg.bigo.webcache.core.webapp.models.AppResList;
import sg.bigo.webcache.core.webapp.models.AppStatus;
import sg.bigo.webcache.core.webapp.models.Certificate;
import sg.bigo.webcache.download.DownloadStateListener;
import sg.bigo.webcache.download.DownloadTask;
import sg.bigo.webcache.download.model.DownloadState;
import sg.bigo.webcache.stat.DownloadStat;
import sg.bigo.webcache.stat.FileErrorStat;

public class WebAppInstallTask extends BaseTask {

    /**
     * Host app id, passed to addResource alongside the web app's own id (info.id).
     */
    private final int appId;
    private final CacheConfig config;
    /**
     * Remote description of the web app; run does nothing if it is null or its url or bundle_url
     * is empty.
     */
    private final AppResInfo.WebAppInfo info;
    private final AppStatus status;
    private final Gson gson;

    public WebAppInstallTask(String name, int appId, boolean executeInNewThread, CacheConfig config, AppResInfo.WebAppInfo info, AppStatus status) {
        super(name, executeInNewThread);
        this.appId = appId;
        this.config = config;
        this.info = info;
        this.status = status;
        this.gson = new GsonBuilder().create();
    }

    /**
     * Removes both the installed directory and its temp sibling, e.g. rootDir/42 and
     * rootDir/42_temp for id 42, so the next install starts from nothing.
     */
    private void clearAppDirs() {
        String appDir = CacheManager.rootDir + File.separator + info.id;
        FileUtils.INSTANCE.deleteDirectory(appDir);

        String tmpDir = CacheManager.rootDir + File.separator + info.id + "_temp";
        FileUtils.INSTANCE.deleteDirectory(tmpDir);
    }

    @Override
    public void run() {
        try {
            if (this.info == null || TextUtils.isEmpty(info.url) || TextUtils.isEmpty(info.bundle_url)) return;

            // A patch is handled like a fresh install: the stale directories are deleted first and
            // the whole bundle is fetched again.
            if (status == AppStatus.PATCH) { //Clear old all dirs. Download Bundle. Verify. Unzip to Tmp. Register resources.
                clearAppDirs();
                downloadBundle(AppStatus.INSTALL);
            } else if (status == AppStatus.NEWEST) {
                // Versions match the local copy, so the existing install is reused when its
                // resource list has entries; a missing or empty list falls back to a full
                // reinstall.
                AppResList appResList = loadResourceList(this.info);
                if (appResList == null || appResList.resources == null || appResList.resources.size() <= 0) {
                    clearAppDirs();
                    downloadBundle(AppStatus.INSTALL);
                } else { //Register. End!
                    registerResources(this.info.id, this.info.url, appResList);
                }

            } else {
                // Other statuses download without clearing first; the old directory is deleted
                // only after the new bundle has been verified and unzipped.
                downloadBundle(status);
            }
        } catch (Exception e) {
            CacheLogger.error(e.toString());
        }
    }

    private void downloadBundle(AppStatus status) {
        try {
            DownloadTask.Builder builder = new DownloadTask.Builder();
            // The bundle is saved as "web_app" under CacheManager.tmpDir/<id>; verifyAndCopy
            // deletes that directory once both checks pass.
            builder.setFilename("web_app");
            builder.setUrl(this.info.bundle_url);
            builder.setDownloadPath(CacheManager.tmpDir + File.separator + this.info.id);
            // Every state change is logged and passed to the download stat first; only DONE
            // continues to the install steps.
            builder.setListener(new DownloadStateListener() {
                @Override
                public void onStateChanged(DownloadTask downloadTask, DownloadState downloadState) {
                    try {
                        CacheLogger.info("webAppReqTask >> WebAppInfoReq >> " + downloadTask.getTaskData().toString() + " >> " + downloadState.toString());
                        DownloadStat.Companion.reportDownloadFailure(true, downloadState, config, downloadTask.getTaskData());

                        if (downloadState != DownloadState.DONE) return;
                        File download = new File(downloadTask.getTaskData().getFileExistPath());
                        CacheLogger.info("webAppReqTask >> webAppBundlePath >> " + download.getAbsolutePath());
                        if (!download.exists()) {
                            CacheLogger.info("webAppReqTask >> webAppBundle miss!!!");
                            return;
                        }

                        // Extraction goes next to the download, e.g. a file at .../web_app unzips
                        // into .../web_app_unzip.
                        String unZipPath = download.getAbsolutePath() + "_unzip";
                        CacheLogger.info("webAppReqTask >> unZipPath >> " + unZipPath);
                        String appPath = CacheManager.rootDir + File.separator + info.id; // old Dir !!!
                        String tempPath = CacheManager.rootDir + File.separator + info.id + "_temp"; //tmp Dir
                        CacheLogger.info("webAppReqTask >> tmpAppDir >> " + tempPath);

                        // unzipBundle runs even when verification failed, and both results are
                        // reported together below; unzipBundle needs the temp directory and the
                        // app.bundle.zip that verifyAndCopy places there.
                        boolean verifySuccess = verifyAndCopy(downloadTask.getTaskData().getDownloadPath(), download.getAbsolutePath(), unZipPath, tempPath);
                        boolean unZipSuccess = unzipBundle(tempPath);
                        if (verifySuccess && unZipSuccess) {
                            // Registration happens only if both the delete and the rename report
                            // success; otherwise nothing is registered and the directories are
                            // left as they are.
                            boolean deleteSuccess = FileUtils.INSTANCE.deleteDirectory(appPath);
                            CacheLogger.info("webAppReqTask >> oldWebApp Delete >> " + appPath);
                            boolean renameSuccess = FileUtils.INSTANCE.rename(appPath, tempPath); /* tmp->old App*/
                            CacheLogger.info("webAppReqTask >> TmpWebApp Rename >> " + tempPath);
                            if (deleteSuccess && renameSuccess) {
                                // If the resources.json just installed is missing or lists
                                // nothing, both directories are cleared so that a later run
                                // reinstalls.
                                AppResList appResList = loadResourceList(info);
                                if (appResList == null || appResList.resources == null || appResList.resources.size() <= 0) {
                                    CacheLogger.error("webAppReqTask >> AppResList >> Get null!");
                                    clearAppDirs();
                                } else { //Register. End!
                                    registerResources(info.id, info.url, appResList);
                                    CacheLogger.info("webAppReqTask >> Finish >> " + info.toString());
                                }
                            }
                        } else {
                            FileErrorStat.Companion.reportUnzipFailure(verifySuccess, unZipSuccess, config);
                        }
                    } catch (Exception e) {
                        FileErrorStat.Companion.reportException(e.toString(), config);
                        CacheLogger.error(e.toString());
                    }
                }
            });
            // Install work continues in the listener above once DONE is reported.
            DownloadTask download = builder.build();
            download.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads rootDir/<id>/resources.json and returns null if the file does not exist; parse errors
     * propagate to the caller.
     */
    private AppResList loadResourceList(AppResInfo.WebAppInfo info) throws Exception {
        String path = CacheManager.rootDir + File.separator + info.id + File.separator + "resources.json";
        File file = new File(path);
        if (!file.exists()) return null;
        return AppResList.createFromJson(FileUtils.INSTANCE.readText(path));
    }

    /**
     * Adds every listed entry to the shared cache manager under the host appId, the web app id and
     * the app URL; callers pass a non-empty list.
     */
    private void registerResources(int webAppId, String url, AppResList appResList) {
        for (AppResList.CacheResInfo resInfo : appResList.resources) {
            WebCacher.Companion.getInstance().cacheManager.addResource(appId, webAppId, url, resInfo); //update Map
            CacheLogger.info("webAppReqTask >> updateWebCacheRes >>  appId: " + webAppId + " domain: " + url + " cacheInfo:" + resInfo.url);
        }
    }

    /**
     * Unzips the downloaded zip and reads certificate.json. It compares the MD5s of metadata.json
     * and app.bundle.zip against the certificate's metadata and bundle values, where an empty
     * value on either side counts as a mismatch. On success it copies both files into tempPath and
     * deletes the download directory.
     */
    private boolean verifyAndCopy(String downloadDir, String webAppBundlePath, String unZipPath, String tempPath) {
        File dir = new File(unZipPath);//Unzip
        if (dir.exists()) {
            // A previous extraction is removed so that files from an earlier bundle cannot take
            // part in this check.
            FileUtils.INSTANCE.deleteDirectory(unZipPath);
        }
        // 1. Unzip from fetched zip.
        boolean success = ZipUtil.unzip(webAppBundlePath, unZipPath);
        if (!success) {
            CacheLogger.error("webAppReqTask >> unZip Fail!!!");
            return false;
        }
        File unzipDir = new File(unZipPath);
        if (!unzipDir.exists()) {
            CacheLogger.error("webAppReqTask >> unZip File Miss!!!");
            return false;
        }

        // 2. Certificate.json
        String certificatePath = unZipPath + File.separator + "certificate.json";
        String certificateJson = FileUtils.INSTANCE.readText(certificatePath);

        Certificate certificate = gson.fromJson(certificateJson, Certificate.class);
        CacheLogger.info("webAppReqTask >> Certificate >> " + certificate.toString());

        // 3.MetaData verify.
        String metaPath = unZipPath + File.separator + "metadata.json";
        String localMetaMd5 = Md5Util.fileMd5(metaPath);
        CacheLogger.info("webAppReqTask >> Local_Meta_Md5 >> " + localMetaMd5);
        String bundlePath = unZipPath + File.separator + "app.bundle.zip";
        String localBundleMd5 = Md5Util.fileMd5(bundlePath);
        CacheLogger.info("webAppReqTask >> Local_AppBundle_Md5 >> " + localBundleMd5);
        // Metadata is checked first and reported with the flag true; the bundle check below
        // reports with false, so the stat shows which file failed.
        if (TextUtils.isEmpty(certificate.getMetadata()) || TextUtils.isEmpty(localMetaMd5) || !certificate.getMetadata().equals(localMetaMd5)) {
            CacheLogger.error("webAppReqTask >> Meta_Verify_Fail!!");
            FileErrorStat.Companion.reportVerifyFailure(true, certificate.getMetadata(), localMetaMd5, config);
            return false;
        }
        // 4.Bundle Zip verify.
        if (TextUtils.isEmpty(certificate.getBundle()) || TextUtils.isEmpty(localBundleMd5) || !certificate.getBundle().equals(localBundleMd5)) {
            CacheLogger.error("webAppReqTask >> AppBundle_Verify_Fail!!");
            FileErrorStat.Companion.reportVerifyFailure(false, certificate.getBundle(), localBundleMd5, config);
            return false;
        }

        // The temp app directory is cleared and recreated before the two files are copied into it.
        File tempAppDir = new File(tempPath);
        if (tempAppDir.exists()) {
            tempAppDir.delete();
        }
        FileUtils.INSTANCE.createDir(tempPath);
        // Copy metadata.json to the temp app dir.
        String tmpMetaPath = unZipPath + File.separator + "metadata.json";
        CacheLogger.info("webAppReqTask >> tmpMetaPath >> " + tmpMetaPath);
        FileUtils.INSTANCE.copyFile(tmpMetaPath, tempPath + File.separator + "metadata.json");
        CacheLogger.info("webAppReqTask >> metadata will from: " + tmpMetaPath + "\n" + "copy to >> " + tempPath + File.separator + "metadata.json");

        // Copy the bundle zip to the temp app dir.
        String tmpBundlePath = unZipPath + File.separator + "app.bundle.zip";
        CacheLogger.info("webAppReqTask >> tmpBundlePath >> " + tmpBundlePath);
        FileUtils.INSTANCE.copyFile(tmpBundlePath, tempPath + File.separator + "app.bundle.zip");
        CacheLogger.info("webAppReqTask >> app_bundle will from: " + tmpBundlePath + "\n" + "copy to >> " + tempPath + File.separator + "app.bundle.zip");

        // Runs only after both checks pass; on any failure above, the downloaded files stay in
        // place.
        FileUtils.INSTANCE.deleteDirectory(downloadDir);  // Delete the download dir.
        return true;
    }

    /**
     * Requires tempPath and tempPath/app.bundle.zip to exist, and returns false otherwise; the
     * bundle is extracted in place, next to the zip and metadata.json.
     */
    private boolean unzipBundle(String tempPath) {
        File tmp = new File(tempPath);
        if (!tmp.exists()) return false;

        // Unzip app.bundle.zip into the temp app dir.
        File oldBundle = new File(tempPath + File.separator + "app.bundle.zip");
        if (!oldBundle.exists()) return false;
        return ZipUtil.unzip(oldBundle.getAbsolutePath(), tmp.getAbsolutePath());
    }

}

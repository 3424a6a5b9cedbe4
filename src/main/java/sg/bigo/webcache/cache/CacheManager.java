/*
 * Keeps an in-memory index of locally stored web resources and serves them back as CacheReponse
 * objects. Entries come from installed web apps or from preload data and are held in two maps
 * keyed by page cache key, while domainsByAppId records which keys each app added so removeApp can
 * drop them. A lookup runs getResponse, then buildResponse, loadResource and readFile, with an LRU
 * byte cache keyed by md5 checked before the disk. Directory paths are static fields that the
 * constructor sets and every instance shares.
 */
package sg.bigo.webcache.cache;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import sg.bigo.webcache.file.FileUtils;
import sg.bigo.webcache.file.HeaderUtil;
import sg.bigo.webcache.file.StreamUtil;
import sg.bigo.webcache.file.UrlUtil;
import sg.bigo.webcache.cache.memory.lru.ByteCache;
import sg.bigo.webcache.cache.memory.lru.LruByteCache;
import sg.bigo.webcache.core.cache.model.CacheReponse;
import sg.bigo.webcache.core.webapp.models.AppResList;
import sg.bigo.webcache.core.webpreload.models.WebPreloadInfo;
import sg.bigo.webcache.download.FileDownloadManager;

public class CacheManager {
    /**
     * Values returned by getCacheType, which checks resource entries before preload entries.
     */
    public static int TYPE_NONE = -1;
    public static int TYPE_RESOURCE = 1;
    public static int TYPE_PRELOAD = 2;

    /**
     * Assigned by initDirs on every construction, so a newer instance replaces the paths an older
     * one sees.
     */
    public static String baseDir;
    public static String resourcesDir;
    public static String configsDir;
    public static String rootDir;
    public static String tmpDir;

    private final Context context;
    /**
     * Lookups pass the page URL through UrlUtil.toCacheKey, so keys given to addResource and
     * addPreload must be in that same form to be found.
     */
    private final Map<String, List<ResourceCache>> resourceMap = new HashMap<>();
    private final Map<String, List<ResourceCache>> preloadMap = new HashMap<>();
    private final ByteCache memoryCache;

    /**
     * Maps an app id to every key it registered, which removeApp uses to find the entries to drop.
     */
    private final Map<Integer, Set<String>> domainsByAppId = new HashMap<>();

    public CacheManager(Context context, String legacyDir, String baseDir, String rootDir) {
        this.context = context;
        this.initDirs(legacyDir, baseDir, rootDir);
        // The capacity argument is 2 * 1024 * 1024 = 2097152, in whatever unit LruByteCache
        // measures.
        this.memoryCache = new LruByteCache(2 * 1024 * 1024);
        FileDownloadManager.init(this.context);
    }

    private void clearOldDirs(String basePath) {
        List<String> dirs = Arrays.asList(baseDir, resourcesDir, configsDir, rootDir, tmpDir);
        for (String dir : dirs) {
            FileUtils.INSTANCE.createDir(dir);
        }
        FileUtils.INSTANCE.deleteDirectory(basePath + File.separator + "webcache");
    }

    /**
     * The static fields must be assigned before clearOldDirs runs, because it creates each of
     * those directories.
     */
    private void initDirs(String legacyDir, String baseDir, String rootDir) {
        CacheManager.rootDir = rootDir;
        CacheManager.tmpDir = rootDir + File.separator + "tmp";

        CacheManager.baseDir = baseDir;
        CacheManager.resourcesDir = baseDir + File.separator + "resources";
        CacheManager.configsDir = baseDir + File.separator + "configs";

        // Must stay last: clearOldDirs reads the static paths set above and then deletes
        // legacyDir/webcache.
        clearOldDirs(legacyDir);
    }

    /**
     * Registers a resource extracted from an installed web app under the given domain key.
     */
    public synchronized void addResource(int appId, int webAppId, String key, AppResList.CacheResInfo cacheResInfo) {
        if (TextUtils.isEmpty(key) || cacheResInfo == null) return;
        // The path is joined without an extra separator before cacheResInfo.path, e.g. rootDir
        // "/r", webAppId 7, path "/a.js" gives "/r/7/a.js", so path needs its leading separator.
        ResourceCache resourceCache = new ResourceCache(cacheResInfo.url, cacheResInfo.mime, cacheResInfo.md5,
            cacheResInfo.header, CacheManager.rootDir + File.separator + webAppId + cacheResInfo.path);
        putEntry(appId, key, resourceCache, resourceMap);
    }

    /**
     * Registers a resource from the web preload response under the given domain key.
     */
    public synchronized void addPreload(int appId, String key, WebPreloadInfo.WebResInfo resInfo) {
        if (TextUtils.isEmpty(key) || resInfo == null) return;
        ResourceCache resourceCache = new ResourceCache(resInfo.url, resInfo.mime, resInfo.md5, resInfo.headers, resInfo.localPath);
        putEntry(appId, key, resourceCache, preloadMap);
    }

    /**
     * Appends without checking for duplicates; getResponse returns the first entry whose url
     * matches, so the earliest added entry wins.
     */
    private synchronized void putEntry(int appId, String key, ResourceCache cache, Map<String, List<ResourceCache>> cacheMap) {
        if (cacheMap == null) return;
        List<ResourceCache> cacheList = cacheMap.get(key);
        if (cacheList == null) {
            cacheList = new ArrayList<>();
        }
        cacheList.add(cache);
        cacheMap.put(key, cacheList);

        Set<String> domains = domainsByAppId.get(appId);
        if (domains == null) {
            domains = new HashSet<>();
        }
        // The HashSet collapses repeated keys, but a key shared by two apps is listed under both.
        domains.add(key);
        domainsByAppId.put(appId, domains);
    }

    public synchronized void removeApp(int appId) {
        // The memory cache is keyed only by md5, so it is cleared entirely rather than per app.
        memoryCache.clear();
        Set<String> domains = domainsByAppId.get(appId);
        if (domains != null && domains.size() > 0) {
            // A key registered by another app as well is removed from both maps, taking that app's
            // entries with it.
            for (String domain : domains) {
                resourceMap.remove(domain);
                preloadMap.remove(domain);
            }
        }
    }

    // Find resource.

    public int getCacheType(String urlKey) {
        try {
            URL url = new URL(urlKey);
            // Schemes other than http and https return TYPE_NONE; a malformed URL throws, is
            // logged, and also yields TYPE_NONE.
            if(!url.getProtocol().equals("http") && !url.getProtocol().equals("https")) return TYPE_NONE ;
            String key = UrlUtil.toCacheKey(urlKey);
            if (resourceMap.containsKey(key)) {
                return TYPE_RESOURCE;
            } else if (preloadMap.containsKey(key)) {
                return TYPE_PRELOAD;
            }
        } catch (Exception e) {
            CacheLogger.info(e.toString());
        }
        return TYPE_NONE;
    }

    /**
     * @param key pageUrl
     * @param url resource url
     */
    public CacheReponse getResponse(String key, String url) {
        try {
            url = UrlUtil.toCacheKey(url);
            String cacheKey = UrlUtil.toCacheKey(key);

            List<ResourceCache> beanList;
            // The preload map is consulted only when no resource list exists for the key, even if
            // the resource list lacks the requested url.
            if (resourceMap.get(cacheKey) == null) {
                beanList = preloadMap.get(cacheKey); // find the preload resource.
            } else {
                beanList = resourceMap.get(cacheKey);
            }
            if (beanList == null || beanList.size() <= 0) return null;

            for (ResourceCache bean : beanList) {
                // Both sides are compared after the toCacheKey step above, so bean.url must
                // already be in cache-key form.
                if (!TextUtils.isEmpty(bean.url) && bean.url.equals(url)) {
                    return buildResponse(bean); // Find target local file for the cacheUrl!!!
                }
            }
        } catch (Exception e) {
            CacheLogger.info(e.toString());
        }
        return null;
    }

    /**
     * Returns null when the bytes cannot be loaded or the stored header JSON fails to parse.
     */
    private CacheReponse buildResponse(ResourceCache bean) {
        CacheReponse response = new CacheReponse();
        try {
            boolean loaded = this.loadResource(response, bean);
            if (!loaded) return null;

            String mime = bean.mime;
            // E.g. a url ending in "app.js" gives extension "js", looked up in MimeTypeMap; an
            // unknown extension leaves mime null.
            if (TextUtils.isEmpty(mime)) { // Fall back to the mime type guessed from the url extension.
                String url = bean.url;
                String extension = MimeTypeMap.getFileExtensionFromUrl(url);
                mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }
            response.setResMime(mime);
            // The platform default charset is reported whatever the file's actual encoding.
            response.setResEncoding(Charset.defaultCharset().name());

            // Stored headers replace the defaults entirely; the CORS and content-type defaults
            // apply only when no headers were stored.
            if (bean.headers != null) {
                JSONObject headerJson = new JSONObject(bean.headers);
                response.setResHeader(HeaderUtil.toMap(headerJson));
            } else {
                HashMap<String, String> resHeader = new HashMap<>();
                resHeader.put("access-control-allow-origin", "*");
                resHeader.put("content-type", mime);
                response.setResHeader(resHeader);
            }

        } catch (Exception e) {
            CacheLogger.error(e.toString());
            return null;
        }
        return response;
    }

    private boolean loadResource(CacheReponse response, ResourceCache bean) throws Exception {
        try {
            String md5 = bean.md5;
            String localPath = bean.localPath;
            // Entries with the same md5 share one cached array even when their local paths differ.
            ByteCache.CachedBytes cached = this.memoryCache.get(md5);
            if (cached == null) {
                boolean isOk = this.readFile(localPath, response);
                CacheLogger.info("CacheManager >> CacheEffect >> Decode from raw file: " + bean.url);

                if (isOk) { // Cache in LruMemory;
                    ByteCache.CachedBytes bytes = new ByteCache.CachedBytes();
                    bytes.data = response.getResByte();
                    // Caches the very array held by the response; only a successful file read is
                    // cached.
                    this.memoryCache.put(md5, bytes);
                }
                return isOk;
            } else {
                CacheLogger.info("CacheManager >> CacheEffect >> Decode from memory: " + bean.url);
                response.setResByte(cached.data);
                return true;
            }
        } catch (Exception e) {
            CacheLogger.error(e.toString());
            return false;
        }
    }

    /**
     * Returns false for a missing file or any read error; on success the whole file becomes the
     * response body.
     */
    private boolean readFile(String path, CacheReponse response) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                return false;
            }
            InputStream is = new FileInputStream(file);
            ByteArrayOutputStream baos = StreamUtil.readAll(is);
            response.setResByte(baos.toByteArray());
            is.close();
            baos.close();
            return true;
        } catch (Exception e) {
            CacheLogger.error(e.toString());
        }
        return false;
    }
}

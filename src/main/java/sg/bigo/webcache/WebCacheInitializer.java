/*
 * Starts the cache's background loading. register stores the config once and launches a config
 * preload task and a web app request task for the given cache id. updateConfig swaps in a new
 * config and launches both tasks again. Both entry points are synchronized, so a config swap and
 * its task start never interleave with another call.
 */
package sg.bigo.webcache;

import android.content.Context;

import sg.bigo.webcache.cache.CacheConfig;
import sg.bigo.webcache.cache.webapp.WebAppRequestTask;
import sg.bigo.webcache.core.webpreload.ConfigPreloadTask;

public class WebCacheInitializer {

    /**
     * Set only after the first register call gets through both null checks. Later register calls
     * return at once, but updateConfig does not check it.
     */
    private volatile boolean isInit = false;

    private CacheConfig config;

    public synchronized void register(Context context, int cacheId, CacheConfig config) {
        if (isInit) return;
        if (context == null) {
            throw new RuntimeException("Context is cannot be null...");
        }

        if (config == null) {
            throw new RuntimeException("WebCacheConfig is cannot be null...");
        }
        this.config = config;
        startPreloadTasks(cacheId);
        isInit = true;
    }

    public synchronized void updateConfig(int cacheId, CacheConfig config) {
        this.config = config;
        startPreloadTasks(cacheId);
    }

    private void startPreloadTasks(int cacheId) {
        new ConfigPreloadTask(ConfigPreloadTask.class.getSimpleName(), cacheId, false, this.config).execute();

        new WebAppRequestTask(WebAppRequestTask.class.getSimpleName(), cacheId, false, this.config).execute();

    }

}

/*
 * Holds one process-wide LocalConfigs, which is loaded once from configs.json under
 * CacheManager.configsDir the first time the object is used. If that file exists but parsing
 * throws, the code falls back to empty configs and deletes both the configs and resources
 * directories. In that case the cached resources are dropped along with the unreadable configs.
 * saveConfigs writes the current configs back to the same file with Gson. removeExpiredConfigs
 * prunes entries not updated for more than seven days, deletes their files, and saves after each
 * removal.
 */
package sg.bigo.webcache.core.webpreload

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import app.log.Logger
import java.io.File
import sg.bigo.webcache.cache.CacheLogger
import sg.bigo.webcache.cache.CacheManager
import sg.bigo.webcache.file.FileUtils
import sg.bigo.webcache.core.webpreload.models.LocalConfigs

object LocalConfigManager {

    private val TAG = "LocalConfigManager"
    /**
     * Replaced only in init; it stays empty when the file is missing, blank or fails to parse.
     */
    private var configs = LocalConfigs()
    private val gson: Gson = GsonBuilder().create()

    init {
        val configFile = CacheManager.configsDir + File.separator + "configs.json"

        if (FileUtils.exists(configFile)) {
            val json = FileUtils.readText(configFile)
            if (!TextUtils.isEmpty(json)) {
                try {
                    configs = LocalConfigs.createFromJson(json)
                } catch (t: Throwable) {
                    Logger.error(TAG, t.toString())
                    configs = LocalConfigs()
                    FileUtils.deleteDirectory(CacheManager.configsDir)
                    FileUtils.deleteDirectory(CacheManager.resourcesDir)
                }
            }
        }

    }

    fun saveConfigs() {
        // Locks on the current configs instance, so concurrent saves of it write the file one at a
        // time.
        synchronized(configs) {
            val json = gson.toJson(configs)
            val configFile = CacheManager.configsDir + File.separator + "configs.json"
            FileUtils.writeText(configFile, json)
        }
    }

    fun getConfigs() = configs

    /**
     * 清理1周以上未刷新资源
     */
    fun removeExpiredConfigs() {
        // An explicit iterator lets entries be removed during the loop without a
        // ConcurrentModificationException.
        val iterator = configs.configs.iterator()
        while (iterator.hasNext()) {
            val now = System.currentTimeMillis()
            val config = iterator.next()
            // 604800000 ms is 7 days. update must come from currentTimeMillis too, or the difference
            // is meaningless.
            if (now - config.update > 604800000L) {
                CacheLogger.info("$TAG >> Expired Remove: $config")
                //remove config
                val configFile = config.path
                FileUtils.delete(configFile)
                //remove file
                val resourceDir = CacheManager.resourcesDir + File.separator + config.appid
                FileUtils.deleteDirectory(resourceDir)
                //remove from local config
                iterator.remove()
                // Saving after every removal keeps the file in step with each deletion as it
                // happens.
                saveConfigs()
            }
        }
    }
}

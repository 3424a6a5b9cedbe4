/*
 * Reports file-handling problems for a cached web app as statistics events, each tagged with an
 * error ID from 1001 to 1004. Each companion function builds a FileErrorStat with its ID and a map
 * of extra fields, then sends it through BaseStat. buildParams starts from the error ID and the
 * CacheConfig fields, then adds the extra map on top.
 */
package sg.bigo.webcache.stat

import sg.bigo.webcache.cache.CacheConfig

/**
 * 埋点分析服务数据统计埋点
 */
data class FileErrorStat(
    private val errorId: String,
    private val config: CacheConfig,
    private val extMap: HashMap<String, String>? = null
) : BaseStat() {

    companion object {
        const val CRASH_ERROR_ID = "1001"
        const val EXCEPTION_ERROR_ID = "1002"
        const val UNZIP_ERROR_ID = "1003"
        const val MD5_SIGN_ERROR_ID = "1004"

        /**
         * 文件读写崩溃时上报
         */
        fun reportCrash(e: String, config: CacheConfig) {
            // Crash and exception reports both put the message under the key crash, so only the
            // error ID tells them apart.
            FileErrorStat(CRASH_ERROR_ID, config, hashMapOf("crash" to e)).send()
        }

        /**
         * 文件读写异常时上报
         */
        fun reportException(e: String, config: CacheConfig) {
            FileErrorStat(EXCEPTION_ERROR_ID, config, hashMapOf("crash" to e)).send()
        }

        /**
         * 文件解压失败时上报
         */
        fun reportUnzipFailure(unzipWebApp: Boolean, unzipWebAppBundle: Boolean, config: CacheConfig) {
            val map = hashMapOf(
                "webAppUnzipFail" to unzipWebApp.toString(),
                "webAppBundleUnzipFail" to unzipWebAppBundle.toString()
            )
            FileErrorStat(UNZIP_ERROR_ID, config, map).send()
        }

        /**
         * 文件md5校验失败时上报
         */
        fun reportVerifyFailure(isMetadata: Boolean, expectedMd5: String, actualMd5: String, config: CacheConfig) {
            // Example: a failed metadata check sends verifyMetaFail=webapp, with the expected MD5
            // as localMd5 and the computed one as fileMd5.
            val map = hashMapOf(
                "verifyMetaFail" to if (isMetadata) "webapp" else "appbundle",
                "localMd5" to expectedMd5,
                "fileMd5" to actualMd5
            )
            FileErrorStat(MD5_SIGN_ERROR_ID, config, map).send()
        }
    }

    override fun buildParams(): Map<String, String> {
        val map = hashMapOf(
            "errorId" to errorId,
            "url" to config.url,
            "appId" to config.appId.toString(),
            "appName" to config.appName,
            "appVersion" to config.version,
            "platform" to config.platform
        )
        if (extMap != null) {
            // Extra entries go in after the base fields, so a key such as url in extMap would
            // replace the config value.
            map.putAll(extMap)
        }
        return map
    }
}

/*
 * Reports a failed or errored download of a webapp or webapp bundle as a statistics event. The
 * companion functions pick an error ID from two things: whether the target is a webapp, and
 * whether the outcome is a failure or an error. They then build a DownloadStat and send it through
 * BaseStat. buildParams flattens the error ID, the CacheConfig fields, the download state name,
 * and the task's error message and code into one string map.
 */
package sg.bigo.webcache.stat

import sg.bigo.webcache.cache.CacheConfig
import sg.bigo.webcache.download.DownloadTask
import sg.bigo.webcache.download.model.DownloadState

/**
 * 埋点分析服务数据统计埋点
 */
data class DownloadStat(
    private val errorId: String,
    private val downloadState: DownloadState,
    private val config: CacheConfig,
    private val downloadTaskData: DownloadTask.DownloadTaskData
) : BaseStat() {

    companion object {

        private const val APP_ERROR_ID = "2001"
        private const val APP_ERROR_FAIL_ID = "2002"
        private const val APP_BUNDLE_ERROR_ID = "2003"
        private const val APP_BUNDLE_ERROR_FAIL_ID = "2004"

        /**
         * 下载webapp/webappbundle失败按错误ID 2002/2004
         */
        fun reportDownloadFailure(
            isWebApp: Boolean,
            downloadState: DownloadState,
            config: CacheConfig,
            downloadTaskData: DownloadTask.DownloadTaskData
        ) {
            // Example: a webapp failure sends 2002 and a bundle failure sends 2004.
            val id = if (isWebApp) APP_ERROR_FAIL_ID else APP_BUNDLE_ERROR_FAIL_ID
            DownloadStat(id, downloadState, config, downloadTaskData).send()
        }

        /**
         * 下载webapp/webappbundle异常按错误ID 2001/2003
         */
        fun reportDownloadError(
            isWebApp: Boolean,
            downloadState: DownloadState,
            config: CacheConfig,
            downloadTaskData: DownloadTask.DownloadTaskData
        ) {
            // Example: a webapp error sends 2001 and a bundle error sends 2003.
            val id = if (isWebApp) APP_ERROR_ID else APP_BUNDLE_ERROR_ID
            DownloadStat(id, downloadState, config, downloadTaskData).send()
        }
    }

    override fun buildParams(): Map<String, String> {
        // appId and errCode are converted with toString, and downloadState contributes its enum
        // name.
        return hashMapOf(
            "errorId" to errorId,
            "url" to config.url,
            "appId" to config.appId.toString(),
            "appName" to config.appName,
            "appVersion" to config.version,
            "platform" to config.platform,
            "downloadState" to downloadState.name,
            "errMsg" to downloadTaskData.errMsg,
            "errCode" to downloadTaskData.errCode.toString()
        )
    }

}

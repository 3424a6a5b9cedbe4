/*
 * Sets up logging and file upload at stage 1. The log level is applied first. A FileUploader
 * backed by UploadFileService is registered with UploadFileConfig supplying app id, uid, device
 * id, HTTP client and cookie. A background task is scheduled 10 000 ms later to dump the app and
 * device environment to the log and register the upload-log callback.
 */
package sg.bigo.stalar.init.unit

import android.os.Build
import okhttp3.OkHttpClient
import sg.bigo.common.AppContext
import sg.bigo.core.task.AppExecutors
import sg.bigo.core.task.TaskType
import sg.bigo.framework.service.uploadfile.FileUploader
import sg.bigo.framework.service.uploadfile.UploadEnv
import sg.bigo.framework.service.uploadfile.UploadFileService
import sg.bigo.stalar.BuildInfo
import sg.bigo.stalar.DeviceInfo
import sg.bigo.stalar.accountCookie
import sg.bigo.stalar.accountIdAsLong
import sg.bigo.stalar.app.AppInfo
import sg.bigo.stalar.ad.AdUtil
import sg.bigo.stalar.appName
import sg.bigo.stalar.appPackageName
import sg.bigo.stalar.appVersionCode
import sg.bigo.stalar.appVersionName
import sg.bigo.stalar.bdid
import sg.bigo.stalar.clientIp
import sg.bigo.stalar.http.logClient
import sg.bigo.stalar.isReleaseBuild
import sg.bigo.stalar.logLevel
import sg.bigo.stalar.upload.UploadLogManager
import sg.bigo.stalar.accountOpenId
import sg.bigo.stalar.util.AppsFlyerUtil
import sg.bigo.stalar.util.SLog
import sg.bigo.stalar.util.location.LocationUtils
import app.lifecycle.ComponentRegistry

class LogUnit(appInfo: AppInfo) : BaseInitUnit(appInfo) {

    override fun getStage(): Int {
        return 1
    }

    override fun getPriority(): Int {
        return 1
    }

    override fun runInit() {
        val start = System.currentTimeMillis()
        logDebug("LogUnit start init")

        // Set before any other logging in this method, so the following debug line is filtered by
        // the new level.
        SLog.setLevel(logLevel)
        logDebug("onCreate logLevel:$logLevel")

        //Upload file
        ComponentRegistry.register(FileUploader::class.java,
            UploadFileService(appInfo.application, UploadFileConfig()))

        // 10000 ms is a 10-second delay on the background task type; both steps inside run
        // together on that task, after runInit has already returned.
        AppExecutors.get().schedule(TaskType.BACKGROUND, 10000, Runnable {
            logAppEnvInfo()
            UploadLogManager.INSTANCE.registerUploadLogCallback()
        })

        logDebug("LogUnit init finish:${System.currentTimeMillis() - start}")
    }

    /**
     * Each getter reads its source when called, not when the config is built, so values come from
     * the time of use.
     */
    private class UploadFileConfig : UploadEnv {
        override fun getAppId(): Int {
            return 82
        }

        override fun getUid(): Long {
            return accountIdAsLong
        }

        override fun getDeviceId(): String {
            return DeviceInfo.getDeviceId()
        }

        override fun getHttpClient(): OkHttpClient {
            return logClient
        }

        override fun getCookie(): ByteArray? {
            // Kotlin's toByteArray encodes the cookie string as UTF-8.
            return accountCookie.toByteArray()
        }
    }

    /**
     * Writes one multi-line warn entry between start and end marker lines; trimIndent removes the
     * shared leading indentation of the template.
     */
    private fun logAppEnvInfo() {
        val tag = "log-app-env"
        SLog.warn(tag, "------------- AppEnv Start -----------")
        SLog.warn(
            tag, """
            appName:$appName
            buildType:${BuildInfo.buildType}
            buildId:${BuildInfo.buildId}
            isRelease:$isReleaseBuild
            showDebug:${DeviceInfo.debugEnabled}
            applicationId:sg.bigo.stalar
            appPackageName:$appPackageName
            appVersionCode:$appVersionCode
            appVersionName:$appVersionName
            uid:$accountIdAsLong
            openId:$accountOpenId
            advertisingId:${AdUtil.getAdId()}
            deviceId:${DeviceInfo.getDeviceId()}
            bdid:$bdid
            appsflyerId:${AppsFlyerUtil.getUid()}
            clientIp:$clientIp
            model:${Build.MODEL}
            vendor:${Build.MANUFACTURER}
            androidVersion:${Build.VERSION.RELEASE}
            androidVersionCode:${Build.VERSION.SDK_INT}
            countryCode:${LocationUtils.getLocationCountryCode(AppContext.getContext(), true)}
            localCountryCode:${LocationUtils.getLocationCountryCode(AppContext.getContext())}
            languageCode:${LocationUtils.getDefaultLanguageCode()}
        """.trimIndent()
        )
        SLog.warn(tag, "------------- AppEnv End -----------")
    }

}

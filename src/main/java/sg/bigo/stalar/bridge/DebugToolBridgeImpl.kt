/*
 * Answers debug-tool requests from the host bridge: uploading logs, setting debug country codes,
 * clearing account data on environment switches, forcing a crash and toggling a support tool. Each
 * handler answers through its HostCallback, and most reply at once with a zero-code DefaultRes.
 * Log-upload results and the crash run on the main thread through GlobalScope. Country codes are
 * saved through DevPrefs, and a null code is stored as an empty string.
 */
package sg.bigo.stalar.bridge

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import sg.bigo.framework.service.uploadfile.manage.LogUploader
import sg.bigo.stalar.DeviceInfo
import sg.bigo.stalar.StartupModes
import sg.bigo.stalar.bridge2.DebugToolBridge
import sg.bigo.stalar.bridge2.DefaultReq
import sg.bigo.stalar.bridge2.DefaultRes
import sg.bigo.stalar.bridge2.HostCallback
import sg.bigo.stalar.bridge2.OverwallEnv
import sg.bigo.stalar.bridge2.SetDebugCountryCode
import sg.bigo.stalar.bridge2.SettingsEnv
import sg.bigo.stalar.bridge2.SupportToolPort
import sg.bigo.stalar.bridge2.SupportToolSwitch
import sg.bigo.stalar.bridge2.WebLogServerUrl
import sg.bigo.stalar.bridge2.WebLogSwitch
import sg.bigo.stalar.component.account.AccountManager
import sg.bigo.stalar.component.sp.DevPrefs
import sg.bigo.stalar.stub.EmptyHelper
import sg.bigo.stalar.util.LogUploader as LogUploadHelper
import sg.bigo.stalar.util.SLog

class DebugToolBridgeImpl : DebugToolBridge() {
    override fun uploadLog(request: DefaultReq, callback: HostCallback<DefaultRes>) {
        SLog.info("log-upload-log", "upload log by user")
        // Lets only the first of onSuccess or onFailure reach the callback; both check and set it
        // inside main-dispatcher coroutines, so the two never interleave.
        var finish = false
        LogUploadHelper.upload(object : LogUploader.UploadCallback {
            override fun onSuccess(flag: Int, msg: String?) {
                GlobalScope.launch(Dispatchers.Main) {
                    if (finish) {
                        return@launch
                    }
                    finish = true
                    // The Int flag becomes the Long code of DefaultRes.
                    callback.success(DefaultRes(flag.toLong(), msg))
                }
            }

            override fun onFailure(flag: Int, msg: String?, e: Throwable?) {
                GlobalScope.launch(Dispatchers.Main) {
                    if (finish) {
                        return@launch
                    }
                    finish = true
                    // The error text joins the message and the throwable, so either may print as
                    // "null".
                    callback.onError("$msg, $e", flag)
                }
            }

        })
    }

    override fun setLocalIpCountryCode(request: SetDebugCountryCode, callback: HostCallback<DefaultRes>) {
        SLog.info("log-debug-tool", "set debug local & ip country code: ${request.countryCode}")
        DevPrefs.debugLocalIpCountryCodePref.set(request.countryCode ?: "")
        callback.success(DefaultRes(0, ""))
    }

    override fun triggerJavaCrash(request: DefaultReq, callback: HostCallback<DefaultRes>) {
        SLog.info("log-upload-log", "create a java crash to trigger log upload")
        // The throw happens in a coroutine dispatched to the main thread; when this method runs on
        // the main thread, callback.success below is called first.
        GlobalScope.launch(Dispatchers.Main) {
            throw IllegalStateException("create a java crash to trigger log upload")
        }
        callback.success(DefaultRes(0, ""))
    }

    override fun switchEnv(request: DefaultReq, callback: HostCallback<DefaultRes>) {
        SLog.info("log-debug-tool", "switch env")
        // Both environment switches only clear account file data and ignore the request content.
        AccountManager.clearFileData()
        callback.success(DefaultRes(0, ""))
    }

    override fun setDebugCountryCode(request: SetDebugCountryCode, callback: HostCallback<DefaultRes>) {
        SLog.info("log-debug-tool", "set debug server country code: ${request.countryCode}")
        DevPrefs.debugCountryCodePref.set(request.countryCode ?: "")
        callback.success(DefaultRes(0, ""))
    }

    override fun switchSettingsEnv(request: SettingsEnv, callback: HostCallback<DefaultRes>) {
        SLog.info("log-debug-tool", "switch settings env")
        AccountManager.clearFileData()
        callback.success(DefaultRes(0, ""))
    }

    override fun switchOverwallEnv(request: OverwallEnv, callback: HostCallback<DefaultRes>) {
        SLog.info("log-debug-tool", "switch overwall env")
        // nothing to do
        callback.success(DefaultRes(0, ""))
    }

    override fun setWebLogSwitch(request: WebLogSwitch, callback: HostCallback<WebLogServerUrl>) {
        // Always fails with code -1 on this platform.
        callback.onError("only iOS", -1)
    }

    override fun setSupportToolSwitch(request: SupportToolSwitch, callback: HostCallback<SupportToolPort>) {
        // Allowed only when StartupModes.isDebugBuild() is true or DeviceInfo.debugEnabled is
        // set.
        if (!StartupModes.isDebugBuild() && !DeviceInfo.debugEnabled) {
            callback.onError("当前环境不支持此功能", -1)
            return
        }
        val open = request.open
        // Only an explicit true opens; null or false takes the closing branch.
        if (open == true) {
            try {
                // Opening calls EmptyHelper.onDestroy before getPlaceholder, whose value is
                // returned as the port string; an IOException from either becomes error -1.
                EmptyHelper.onDestroy()
                val port = EmptyHelper.getPlaceholder()
                callback.success(SupportToolPort(port.toString()))
            } catch (e: IOException) {
                callback.onError("服务器启动失败: $e", -1)
            }
        } else {
            // Closing calls EmptyHelper.onCreate and answers with an empty port.
            EmptyHelper.onCreate()
            callback.success(SupportToolPort(""))
        }
    }
}

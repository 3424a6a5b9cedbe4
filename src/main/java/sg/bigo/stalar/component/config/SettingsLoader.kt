/*
 * Connects the app to the settings library and reacts to each settings change. init registers a
 * fetcher that uses SettingsDecoder as its parser, refreshes on foreground and every 30 minutes,
 * and starts an immediate asynchronous refresh. On each fetch, SettingsDecoder calls doRequest,
 * which POSTs the JSON body from buildRequestBody and retries once on a backup host after a
 * failure. Every change notification runs loadAbFlags, which records the time, reports exposed AB
 * flags through SdkExtraInfo and posts FlagResetTask. FlagResetTask sends the bridge a false
 * update after the true update sent by init. ForegroundRefresher forces another refresh when the
 * app goes to the background and an hour has passed since the last change.
 */
package sg.bigo.stalar.component.config

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import app.settings.SettingsListener
import app.settings.SettingsManager
import app.settings.fetch.SettingsFetcherBuilder
import app.settings.fetch.SettingsRequest
import app.settings.data.SettingsResult
import app.settings.data.SettingsData
import app.settings.model.SettingsParser
import app.settings.sdk.core.storage.exposure.ExposedManager
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import sg.bigo.common.AppContext
import sg.bigo.common.MainThreadUtils
import sg.bigo.common.ToastUtils
import sg.bigo.core.task.AppExecutors
import sg.bigo.httplogin.ext.RequestIdGenerator
import sg.bigo.stalar.DeviceInfo
import sg.bigo.stalar.StartupModes
import sg.bigo.stalar.bridge.BridgeRegistry
import sg.bigo.stalar.bridge2.NotifySettingsUpdate
import sg.bigo.stalar.component.sp.DebugEnvPrefs
import sg.bigo.stalar.getAccountIdAsLong
import sg.bigo.stalar.http.HostReplace
import sg.bigo.stalar.http.RequestMonitor
import sg.bigo.stalar.http.httpService
import sg.bigo.stalar.isReleaseBuild
import sg.bigo.stalar.lifecycle.ActivityCallback
import sg.bigo.stalar.lifecycle.AppLifecycleManager
import sg.bigo.stalar.util.SLog
import sg.bigo.stalar.util.Utils
import sg.bigo.stalar.util.location.LocationInfo
import sg.bigo.stalar.util.location.LocationUtils

object SettingsLoader {
    /**
     * Shared across requests: set to true on a non-success response or a socket timeout, and reset
     * to false only when a response body is returned. While it is true, further failures do not
     * try the backup host again.
     */
    var lastRequestFailed = false
        private set

    /**
     * Updated only in loadAbFlags, that is, when a change notification arrives, not when a request
     * is sent. Its initial value of 0 makes the first background check pass.
     */
    private var lastFetchTime: Long = 0

    /**
     * True only when the debug preferences hold a settings environment index and that index is
     * one. Otherwise the request goes out with grayEnv false.
     */
    private fun isGrayEnv(): Boolean {
        return if (DebugEnvPrefs.instance.hasSettingsEnvIndex()) {
            DebugEnvPrefs.instance.isSettingsEnvIndexOne
        } else false
    }

    /**
     * Always sends an empty keyList array.
     */
    private fun buildKeyList(): JSONArray {
        return JSONArray()
    }

    private fun loadAbFlags() {
        // Read by ForegroundRefresher to decide whether the next background transition should
        // trigger a refresh.
        lastFetchTime = System.currentTimeMillis()
        val abflags = ExposedManager.getInstance(
            AppContext.getContext()
        ).abFlags
        SdkExtraInfo.updateAndReport(abflags)
        if (StartupModes.isDebugBuild()) {
            // The toast appears only in debug builds.
            ToastUtils.show("更新Settings成功")
        }
        SLog.debugShort(
            "log-config",
            "abFlags = $abflags"
        )
        // Posted to the UI thread, so the bridge notification does not run on the listener's
        // thread.
        MainThreadUtils.runOnUiThread(FlagResetTask)
    }

    /**
     * Receives an empty string from doRequest whenever the request fails, and passes it to
     * parseConfig unchanged.
     */
    private fun decodeSetting(resultJson: String): SettingsResult {
        return SettingsManager.parseConfig(resultJson)
    }

    private val JSON_MEDIA_TYPE: MediaType = MediaType.get("application/json")

    private fun doRequest(url: String): String {
        val headers = HashMap<String, String>(1)
        val requestBody = buildRequestBody()

        SLog.debugShort("log-config", "doRequest, url = $url request body = [$requestBody]")
        // The body is sent with the application/json type, and the header map stays empty.
        val body = RequestBody.create(JSON_MEDIA_TYPE, requestBody)
        try {
            RequestMonitor.instance.onRequestStart(url)
            val response = httpService.execute(url, body, headers)
            RequestMonitor.instance.onRequestEnd(url)
            // A null response, or a successful response with a null body, falls through to return
            // an empty string without changing lastRequestFailed.
            if (response != null) try {
                if (response.isSuccessful) {
                    val responseBody = response.body()
                    if (responseBody != null) {
                        val result = responseBody.string()
                        if (isReleaseBuild) {
                            SLog.info("log-config", "doRequest: result=$result")
                        } else {
                            // In non-release builds the body must parse as a JSON object. If it
                            // does not, the JSONException is caught below, the response is still
                            // closed by the finally block, and the result is an empty string.
                            SLog.info("log-config", JSONObject(result).toString(4))
                        }
                        lastRequestFailed = false
                        return result
                    }
                } else {
                    // Example: the primary host returns an error, so the flag becomes true and the
                    // backup host is called. If the backup also fails, the flag is already true,
                    // so there is no further recursion and the call returns an empty string. The
                    // recursion is therefore at most one level deep.
                    if (!lastRequestFailed) {
                        lastRequestFailed = true
                        val backupUrl = HostReplace.replaceHost(url)
                        // Recurse only when HostReplace yields a non-empty host that differs from
                        // the current URL.
                        if (backupUrl != null && url != backupUrl && !TextUtils.isEmpty(backupUrl)) {
                            return doRequest(backupUrl)
                        }
                    }
                    lastRequestFailed = true
                }
            } finally {
                response.close()
            }
        } catch (e: Exception) {
            // Only a socket timeout uses the backup host. Any other exception is printed and
            // returns an empty string without touching lastRequestFailed.
            if (e is SocketTimeoutException) {
                if (!lastRequestFailed) {
                    lastRequestFailed = true
                    val backupUrl = HostReplace.replaceHost(url)
                    if (backupUrl != null && url != backupUrl && !TextUtils.isEmpty(backupUrl)) {
                        return doRequest(backupUrl)
                    }
                }
                lastRequestFailed = true
            }
            e.printStackTrace()
        }
        return ""
    }


    private fun buildRequestBody(): String {
        val requestBody = JSONObject()
        try {
            Utils.getLocale(AppContext.getContext())
            // The cached location may be null. In that case lng and lat are sent as 0.
            val locationInfo: LocationInfo? =
                LocationUtils.getCachedLocation(AppContext.getContext())

            requestBody.put("uid", getAccountIdAsLong())
            requestBody.put("deviceid", DeviceInfo.getDeviceId())
            requestBody.put("appid", 82L)
            requestBody.put("client_version", AppContext.getVersionCode())
            requestBody.put(
                "country",
                LocationUtils.getLocationCountryCode(
                    AppContext.getContext(),
                    true
                )
            )
            requestBody.put("platform", 1)
            requestBody.put("keyList", buildKeyList())
            requestBody.put("language", LocationUtils.getDefaultLanguageCode())
            requestBody.put("seqid", RequestIdGenerator.nextId())

            requestBody.put("lng", if (locationInfo != null) locationInfo.longitude else 0)
            requestBody.put("lat", if (locationInfo != null) locationInfo.latitude else 0)
            // hdid is sent with the same device id as deviceid.
            requestBody.put("hdid", DeviceInfo.getDeviceId())
            requestBody.put("source", 15)
            requestBody.put("groupname", "group_v1")

        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return requestBody.toString()
    }

    /**
     * Must run before settings can be fetched, because it installs the config provider that later
     * refreshes use.
     */
    fun init(context: Context) {
        val settingsRequest = SettingsRequest()
        settingsRequest.grayEnv = isGrayEnv()

        SLog.debugShort("log-config", "settings isGrayEnv = " + settingsRequest.grayEnv)
        settingsRequest.url =
            "https://gray-web-gateway.example/abconfig/config/getIncrementConfigs"
        settingsRequest.backupUrl =
            "https://api.example/abconfig/config/getIncrementConfigs"

        val builder = SettingsFetcherBuilder()
        builder.setContext(context)
        builder.setRequest(settingsRequest)
        builder.setRefreshOnForeground(true)
        // Scheduled refresh interval: 30 minutes, or 1,800,000 ms.
        builder.setIntervalMillis(TimeUnit.MINUTES.toMillis(30))
        builder.setDecoder(SettingsDecoder)
        builder.setExecutor(AppExecutors.getInstance().getExecutor())
        SettingsManager.setConfigProvider(builder.build())
        SettingsManager.addListener(SettingsUpdateListener, false)
        // Triggers the first fetch right away instead of waiting for the interval or a foreground
        // event.
        SettingsManager.refreshAsync(true)
        AppLifecycleManager.registerCallback(ForegroundRefresher())
        // Sends the bridge a true update. FlagResetTask later sends false once a change
        // notification has been processed.
        BridgeRegistry.getSettingBridge()
            .notifySettingUpdate(NotifySettingsUpdate(true), null)

        SLog.debugShort(
            "log-config",
            "settings init finish"
        )
    }

    /**
     * Fetches the settings from the given url and decodes the response.
     */
    private object SettingsDecoder : SettingsParser {
        /**
         * Called by the settings library with the request URL. Network work and parsing both
         * happen in this call, on the executor passed to the builder.
         */
        override fun parse(url: String): SettingsResult {
            val raw = SettingsLoader.doRequest(url)
            return SettingsLoader.decodeSetting(raw)
        }
    }

    /**
     * Refreshes on background rather than foreground, because the fetcher already refreshes on
     * foreground. Example: if the last change was recorded 3,700,000 ms ago, that exceeds
     * 3,600,000, so refreshAsync runs. If it was recorded 600,000 ms ago, nothing happens.
     */
    class ForegroundRefresher : ActivityCallback {
        override fun onBackground(activity: Activity) {
            if (System.currentTimeMillis() - SettingsLoader.lastFetchTime >= SETTING_LOAD_DURATION) {
                SettingsManager.refreshAsync(true)
            }
        }

        companion object {
            /**
             * One hour in milliseconds.
             */
            private const val SETTING_LOAD_DURATION = 3600000L
        }
    }

    private object SettingsUpdateListener : SettingsListener {
        /**
         * Runs for every change notification, regardless of which keys changed.
         */
        override fun onChanged(settingsChange: SettingsData) {
            SettingsLoader.loadAbFlags()
        }
    }

    private object FlagResetTask : Runnable {

        /**
         * Tells the bridge the update cycle has finished by sending false, which pairs with the
         * true sent from init.
         */
        override fun run() {
            BridgeRegistry.getSettingBridge()
                .notifySettingUpdate(NotifySettingsUpdate(false), null)
        }
    }
}

/*
 * Owns the single long-lived LinkdConnection. It creates the connection on first use, logs in with
 * the stored UserData, and relays the foreground flag to it. It also listens for connection state
 * changes and statistics: state changes drive the debug notification and push handling, and
 * statistics maps are forwarded to StatisSdk under fixed event ids. loggedIn and userData are set
 * by login and cleared by logout; ReloginObserver reads them to log in again when the network
 * comes back.
 */
package sg.bigo.stalar.websocket

import androidx.lifecycle.Observer
import app.longlink.UrlResolver
import sg.bigo.bigowebsocket.linkdwrapper.CommonConfig
import sg.bigo.bigowebsocket.linkdwrapper.LinkdConnState
import sg.bigo.bigowebsocket.linkdwrapper.LinkdConnection
import sg.bigo.bigowebsocket.linkdwrapper.LoginInfo
import sg.bigo.bigowebsocket.linkdwrapper.WrapperFactory
import sg.bigo.common.AppContext
import sg.bigo.common.MainThreadUtils
import sg.bigo.liboverwall.NetChanWrapper
import sg.bigo.sdk.blivestat.StatisSdk
import sg.bigo.stalar.DeviceInfo
import sg.bigo.stalar.appVersionCode
import sg.bigo.stalar.webSocketUrl
import sg.bigo.stalar.bridge.BridgeRegistry
import sg.bigo.stalar.bridge2.DefaultReq
import sg.bigo.stalar.component.account.UserData
import sg.bigo.stalar.component.push.PushManager
import sg.bigo.stalar.util.networkAvailable
import sg.bigo.stalar.util.SLog
import sg.bigo.stalar.util.Utils
import sg.bigo.stalar.util.location.LocationUtils

object LinkdManager : LinkdConnState.ConnStateListener, LinkdConnection.PropertyListener {
    /**
     * This is kept even without a connection, so createLinkdWrapper can pass the latest value.
     */
    private var isForeground = false
    private var loggedIn = false
    private var userData: UserData? = null

    private var linkdWrapper: LinkdConnection? = null

    /**
     * The connection is created only once. The first creation also subscribes this object to its
     * stats and state events and hands it to PushManager.
     */
    private fun ensureLinkdWrapper() {
        if (linkdWrapper == null) {
            val wrapper = createLinkdWrapper()
            linkdWrapper = wrapper
            wrapper.setStatListener(this)
            wrapper.connState.addListener(this)
            PushManager.initPushService(AppContext.getContext(), wrapper)
        }
    }

    private fun createLinkdWrapper(): LinkdConnection {
        val provider = LinkdParamsProvider()
        // The current isForeground is passed in, so a setForeground call made before creation
        // still takes effect.
        return WrapperFactory.Builder().build(AppContext.getContext(), provider)
            .createWrapper(isForeground)
    }

    override fun onLinkdConnChanged(state: Int) {
        SLog.warn(
            "log-websocket",
            "onLinkdConnChanged  $state:${if (state == 0) "disconnect" else if (state == 1) "connecting" else if (state == 2) "connect" else "unknown"}"
        )
        // A state of 2 counts as connected. The uid is parsed leniently, so a null or non-numeric
        // uid shows as 0.
        if (state == 2) {
            DebugNotifier.showDebugNotification(userData?.uid?.toLongOrNull() ?: 0L, true)
        } else {
            DebugNotifier.showDebugNotification(userData?.uid?.toLongOrNull() ?: 0L, false)
        }
        if (2 == state) {
            // Push is told only about the connected state; other states just update the
            // notification.
            PushManager.onProtoConnected()
        }
    }

    fun logout() {
        SLog.warn("log-websocket", "logout")
        // Clearing these first stops ReloginObserver from logging in again. The connection is
        // closed but kept for reuse by the next login.
        loggedIn = false
        userData = null
        linkdWrapper?.close()
    }

    fun registerReloginObserver() {
        // auto relogin logic
        networkAvailable.observeForever(ReloginObserver)
    }

    @JvmStatic
    fun getLinkdWrapper(): LinkdConnection? {
        // Callers get a connection even before any login, because this creates one on demand.
        ensureLinkdWrapper()
        return linkdWrapper
    }

    override fun onSessionStat(sessionStat: Map<String, String>?) {
        // The map is passed on unchanged; a null map is forwarded as is.
        StatisSdk.getInstance().reportEventNoDefer("05060101", sessionStat)
        SLog.warn("log-websocket", "onReportSessionStat: $sessionStat")
    }

    /**
     * Passes the flag on to the connection. With no connection yet, only the flag is stored for use
     * at creation.
     */
    fun setForeground(foreground: Boolean) {
        SLog.warn("log-websocket", "setForeground $foreground")
        isForeground = foreground
        linkdWrapper?.setForeground(isForeground)
    }

    fun login(userData: UserData) {
        // loggedIn is set before the connection is ensured, so a relogin can trigger even if this
        // login later fails.
        loggedIn = true
        SLog.warn("log-websocket", "webSocketLogin $userData")
        LinkdManager.userData = userData
        ensureLinkdWrapper()
        SLog.warn("log-websocket", "linkdWrapper webSocketUrl: $webSocketUrl")
        val urlResolver = UrlResolver(webSocketUrl)
        val loginInfo = LoginInfo(
            userData.uid.toLong(), "", userData.cookie.getCookie(), 82, 0, false
        )
        SLog.warn("log-websocket", "linkdWrapper login, uid: ${loginInfo.uid}")
        // A fresh resolver and callback are built on every login, including each relogin.
        linkdWrapper?.login(urlResolver, loginInfo, WebSocketLoginCallback())
    }

    override fun onNetCoverStat(netCoverStat: Map<String, String>?) {
        StatisSdk.getInstance().reportEventNoDefer("05060102", netCoverStat)
        SLog.warn("log-websocket", "onReportNetCoverStat: $netCoverStat")
    }

    override fun onProtoStats(protoStats: MutableList<MutableMap<String, String>>?) {
        // A null or empty list reports nothing. Otherwise each map is sent as a separate event
        // under the same id.
        protoStats?.let { it ->
            if (it.size > 0) {
                for (protoStat in it) {
                    StatisSdk.getInstance().reportEventNoDefer("05060103", protoStat)
                    SLog.warn("log-websocket", "onReportProtoStat: $protoStats")
                }
            }
        }

    }

    /**
     * Passed to each login. A login error marks a failure on the login net channel and success a
     * success.
     */
    class WebSocketLoginCallback : LinkdConnection.StatusListener {
        override fun onLoginFailed(resultCode: Int) {
            SLog.warn("log-websocket", "linkdWrapper onLoginFailed, resultCode: $resultCode")
            NetChanWrapper.getInstance().markFailure("WebsocketLoginNetChan")
        }

        override fun onLoginSuccess() {
            SLog.warn("log-websocket", "linkdWrapper onLoginSuccess")
            NetChanWrapper.getInstance().markSuccess("WebsocketLoginNetChan")

        }

        override fun onCookieChanged(type: Int, cookie: String?) {
            SLog.warn(
                "log-websocket",
                "linkdWrapper onCookieChanged, type: $type, cookie length: ${cookie?.length ?: 0}"
            )
        }

        override fun onKickOff(resultCode: Int) {
            SLog.warn("log-websocket", "linkdWrapper onLinkdKickOff, resultCode: $resultCode")
            // The kick-off request is posted to the main thread, while push logout runs right away
            // on the calling thread.
            MainThreadUtils.runOnMainThread(KickOffTask)
            SLog.warn("bigo-push", "push logout")
            PushManager.onLogout()
        }

        companion object {
            object KickOffTask : Runnable {
                override fun run() {
                    // The request is sent with a DefaultReq of 0 and no result callback.
                    BridgeRegistry.getDiagnosticsBridge().kickOff(DefaultReq(0L), null)
                }
            }
        }


    }

    /**
     * Supplies device and locale values for creating the connection. A null language or country
     * code becomes an empty string.
     */
    class LinkdParamsProvider : CommonConfig {
        override fun getLanguage(): String {
            return LocationUtils.getDefaultLanguageCode() ?: ""
        }

        override fun getAppVersion(): Int {
            return appVersionCode
        }

        override fun getCountryCode(): String {
            return LocationUtils.getLocationCountryCode(AppContext.getContext()) ?: ""
        }

        override fun getMcc(): String {
            return Utils.getMcc()
        }

        override fun getMnc(): String {
            return Utils.getMnc()
        }

        override fun getDeviceId(): String {
            return DeviceInfo.getDeviceId()
        }
    }

    /**
     * Logs in again only when the network flag reports true and logout has not happened since, reusing the
     * stored userData.
     */
    object ReloginObserver : Observer<Boolean> {
        override fun onChanged(networkAvailable: Boolean?) {
            // A null value counts as unavailable. login runs again with the same UserData and
            // builds a new resolver and callback.
            if (networkAvailable == true && LinkdManager.loggedIn) {
                SLog.warn("log-websocket", "linkdWrapper relogin $userData")
                userData?.let {
                    login(it)
                }
            }
        }
    }
}

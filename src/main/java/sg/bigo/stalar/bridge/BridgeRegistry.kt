package sg.bigo.stalar.bridge

import sg.bigo.stalar.bridge2.CartRefreshBridge

/**
 * AdReportBridge, NetworkBridgeImpl (getAppBridge) and DeviceBridgeImpl (getDataBridge) were left
 * out: no bridge in the tree names what they implement, and nothing called the two getters.
 * All bridges are created once, eagerly, the first time this object is touched, and each getter
 * always returns that same instance.
 */
object BridgeRegistry {
    private val stalarEnvBridge = StalarEnvBridgeImpl()
    private val systemBridge = SystemBridgeImpl()
    private val diagnosticsBridge = LoginBridge()
    private val alphaBridge = AlphaBridge()
    private val locationBridge = LocationBridgeImpl()
    private val debugToolBridge = DebugToolBridgeImpl()
    private val platformBridge = PlatformBridgeImpl()
    private val shareBridge = ShareBridgeImpl()
    private val appsFlyerBridge = AppsFlyerBridgeImpl()
    private val hostReplaceBridge = HostReplaceBridgeImpl()
    private val urlBridge = UrlBridgeImpl()
    private val adDataBridge = AdDataBridge()
    private val payweb = PayWebBridgeImpl()
    private val settingBridge = SettingBridgeImpl()

    /**webview预加载*/
    private val payWebPreloadBridge = PayWebPreloadBridgeImpl()

    /**APP 路由*/
    private val appBridge = RouterBridgeImpl()

    private val screenShotBridgeImpl = ScreenshotBridgeImpl()

    private val fileBridge = systemBridge

    // The cart refresh messenger (RefreshShopCartMethod).
    private val messenger = object : CartRefreshBridge() {}

    /**
     * This returns appBridge, the RouterBridgeImpl.
     */
    fun getHostBridge(): RouterBridgeImpl {
        return appBridge
    }

    fun getSettingBridge(): SettingBridgeImpl {
        return settingBridge
    }

    fun getStalarEnvBridge(): StalarEnvBridgeImpl {
        return stalarEnvBridge
    }

    fun getSystemBridge(): SystemBridgeImpl {
        return systemBridge
    }

    fun getDiagnosticsBridge(): LoginBridge {
        return diagnosticsBridge
    }

    fun getFileBridge(): SystemBridgeImpl {
        return fileBridge
    }

    fun getPlatformBridge(): PlatformBridgeImpl {
        return platformBridge
    }

    fun getDebugToolBridge(): DebugToolBridgeImpl {
        return debugToolBridge
    }

    internal fun getMessenger(): CartRefreshBridge {
        return messenger
    }

    /**
     * Touching the object here runs its initializer, so every bridge above exists before the first
     * call arrives.
     */
    fun init() {
        // Calling this only forces the object's bridges to be created
    }
}

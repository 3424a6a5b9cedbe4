package sg.bigo.stalar.bridge

/**
 * All bridges are created once, eagerly, the first time this object is touched, and each getter
 * always returns that same instance.
 */
object BridgeRegistry {
    private val stalarEnvBridge = StalarEnvBridgeImpl()
    private val systemBridge = SystemBridgeImpl2()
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
    private val adReportBridge = AdReportBridge()
    private val payweb = PayWebBridgeImpl()
    private val settingBridge = SettingBridgeImpl()
    private val hostBridge = NetworkBridgeImpl()

    /**webview预加载*/
    private val payWebPreloadBridge = PayWebPreloadBridgeImpl()

    /**APP 路由*/
    private val appBridge = RouterBridgeImpl()

    /**dataBridge*/
    private val dataBridge = DeviceBridgeImpl()

    private val screenShotBridgeImpl = ScreenshotBridgeImpl()

    private val fileBridge = systemBridge

    /**
     * This returns appBridge, the RouterBridgeImpl. It is not the field named hostBridge.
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

    fun getSystemBridge(): SystemBridgeImpl2 {
        return systemBridge
    }

    /**
     * This returns hostBridge, the NetworkBridgeImpl. It is not the field named appBridge.
     */
    fun getAppBridge(): NetworkBridgeImpl {
        return hostBridge
    }

    fun getDiagnosticsBridge(): LoginBridge {
        return diagnosticsBridge
    }

    fun getFileBridge(): SystemBridgeImpl2 {
        return fileBridge
    }

    fun getDataBridge(): DeviceBridgeImpl {
        return dataBridge
    }

    fun getPlatformBridge(): PlatformBridgeImpl {
        return platformBridge
    }

    fun getDebugToolBridge(): DebugToolBridgeImpl {
        return debugToolBridge
    }

    /**
     * Touching the object here runs its initializer, so every bridge above exists before the first
     * call arrives.
     */
    fun init() {
        // Calling this only forces the object's bridges to be created
    }
}

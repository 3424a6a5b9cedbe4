package sg.bigo.httplogin

import okhttp3.OkHttpClient

import sg.bigo.httplogin.proto.ClientInfo

object HttpLoginConfig {
    private var enabled: Boolean = false
    private var appId: Int = 0
    private var okHttpClient: OkHttpClient? = null
    private var loginFrontUrl: String = ""
    /**
     * Reading this before init() assigns it throws, so getClientInfoBuilder() fails until init()
     * has run.
     */
    private lateinit var clientInfoBuilder: () -> ClientInfo

    fun isEnabled() = enabled

    fun getLoginFrontUrl() = loginFrontUrl

    fun getClientInfoBuilder() = clientInfoBuilder

    /**
     * Throws until init() stores a client. Every LoginApi call reads the client through here, so
     * all of them fail fast before init().
     */
    fun getOkHttpClient(): OkHttpClient = okHttpClient ?: throw IllegalArgumentException("should call BigoHttpLogin.init() first")

    fun getAppId(): Int = appId

    fun init(
        appId: Int,
        okHttpClient: OkHttpClient,
        loginFrontUrl: String,
        enabled: Boolean,
        clientInfoBuilder: () -> ClientInfo
    ) {
        this.okHttpClient = okHttpClient
        this.appId = appId
        this.loginFrontUrl = loginFrontUrl
        this.enabled = enabled
        this.clientInfoBuilder = clientInfoBuilder
    }
}

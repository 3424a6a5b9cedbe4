/*
 * Holds process-wide settings for the HTTP login calls. init writes every field in one call, and
 * the private setters mean nothing else changes them. LoginApi reads the client through
 * getOkHttpClient, so init has to run before any request; a second init call overwrites all
 * values.
 */
package sg.bigo.httplogin

import okhttp3.OkHttpClient

import sg.bigo.httplogin.proto.ClientInfo

object HttpLoginConfig {
    var isLogEnabled: Boolean = false
        private set
    var appId: Int = 0
        private set
    /**
     * Stays null until init runs, which is why it is private and read only through
     * getOkHttpClient.
     */
    private var okHttpClient: OkHttpClient? = null
    var loginFrontUrl: String = ""
        private set
    /**
     * Reading this before init() assigns it throws, so clientInfoBuilder fails until init()
     * has run.
     */
    lateinit var clientInfoBuilder: () -> ClientInfo
        private set

    /**
     * Throws IllegalArgumentException instead of returning null, so a request made before init
     * fails at once with a clear message.
     */
    fun getOkHttpClient(): OkHttpClient = okHttpClient ?: throw IllegalArgumentException("should call BigoHttpLogin.init() first")

    fun init(
        appId: Int,
        okHttpClient: OkHttpClient,
        loginFrontUrl: String,
        logEnabled: Boolean,
        clientInfoBuilder: () -> ClientInfo
    ) {
        // Every field is assigned here, so after this call clientInfoBuilder can be read and
        // getOkHttpClient no longer throws.
        this.okHttpClient = okHttpClient
        this.appId = appId
        this.loginFrontUrl = loginFrontUrl
        this.isLogEnabled = logEnabled
        this.clientInfoBuilder = clientInfoBuilder
    }
}

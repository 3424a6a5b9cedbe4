package sg.bigo.stalar.init.unit

import okhttp3.r
import sg.bigo.crashreporter.config.AppInfoProvider
import sg.bigo.stalar.getAccountCookie
import sg.bigo.stalar.getAccountIdAsLong
import sg.bigo.stalar.http.getLogClient

/**
 * Supplies account data and the HTTP client to the crash reporter.
 */
class CrashInfo internal constructor() : AppInfoProvider {
    override fun getUid(): Long = getAccountIdAsLong()
    /**
     * Returns null instead of a debuggable value.
     */
    override fun isDebuggable(): Boolean? = null
    override fun getHttpClient(): r = getLogClient()
    /**
     * Throws if no account cookie is available.
     */
    override fun getPublicKey(): ByteArray = getAccountCookie()!!.toByteArray()
}

/*
 * Gives the crash reporter the account id, the shared log HTTP client and the account cookie as
 * bytes.
 */
package sg.bigo.stalar.init.unit

import okhttp3.OkHttpClient
import sg.bigo.crashreporter.config.AppInfoProvider
import sg.bigo.stalar.getAccountCookie
import sg.bigo.stalar.getAccountIdAsLong
import sg.bigo.stalar.http.logClient

class CrashInfo internal constructor() : AppInfoProvider {
    override fun getUid(): Long = getAccountIdAsLong()
    /**
     * Returns null instead of an emulator verdict.
     */
    override fun isEmulator(): Boolean? = null
    override fun getHttpClient(): OkHttpClient = logClient
    /**
     * Kotlin's toByteArray encodes the cookie string as UTF-8 by default.
     */
    override fun getCookie(): ByteArray = getAccountCookie()!!.toByteArray()
}

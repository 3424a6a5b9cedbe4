/*
 * Receives the OkHttp cookies that belong to one URL so an implementation can store them.
 */
package sg.bigo.mobile.android.nimbus.core

import okhttp3.Cookie
import okhttp3.HttpUrl

interface CookieSaver {
    fun saveCookies(url: HttpUrl, cookies: List<Cookie>)
}

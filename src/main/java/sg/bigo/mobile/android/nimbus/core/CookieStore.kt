/*
 * Process-wide singleton holding lists of OkHttp cookies in one mutable map keyed by string.
 */
package sg.bigo.mobile.android.nimbus.core

import okhttp3.Cookie

object CookieStore {
    val cookies = mutableMapOf<String, List<Cookie>>()
}

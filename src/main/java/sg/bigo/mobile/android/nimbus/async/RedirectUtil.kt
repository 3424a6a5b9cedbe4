/*
 * Treats any response carrying a Location header as a redirect, whatever its status.
 */
package sg.bigo.mobile.android.nimbus.async

import okhttp3.Headers

object RedirectUtil {

    // 重定向不处理
    fun isRedirect(headers: Headers): Boolean {
        return headers.get("Location") != null
    }
}

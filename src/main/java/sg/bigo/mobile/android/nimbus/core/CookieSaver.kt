package sg.bigo.mobile.android.nimbus.core

import okhttp3.f
import okhttp3.n

interface CookieSaver {
    /**
     * Each call receives the whole list for one url.
     */
    fun saveCookies(url: n, cookies: List<f>)
}

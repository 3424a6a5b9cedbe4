package sg.bigo.mobile.android.nimbus.stat.report

import android.text.TextUtils

import java.net.URL

fun String.normalizeUrl(): String {
    var url = ""
    if (!TextUtils.isEmpty(this)) {
        url = try {
            when {
                this.startsWith("http://") || this.startsWith("https://") -> {
                    val unitUrl = URL(this)
                    unitUrl.protocol + "://" + unitUrl.host + unitUrl.path
                }

                else -> {
                    "http://$this"
                }
            }
        } catch (e: Exception) {
            this
        }
    }
    return url
}

package sg.bigo.stalar.util

import com.facebook.common.util.y
import sg.bigo.sdk.blivestat.device.Md5Utils

fun encrypt(pwd: String, domainName: String?): String? = try {
    val md5Text = Md5Utils.md5Text(pwd)
    val md5TextA = y.x((md5Text + md5Text.substring(5, 28)).toByteArray())
    md5TextA?.let { y.x((it.substring(33, 59) + it + domainName).toByteArray()) }
} catch (e: Exception) {
    null
}

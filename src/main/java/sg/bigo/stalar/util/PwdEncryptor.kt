/*
 * Derives a digest from a password: MD5 text, then two SHA-256 rounds, the second one salted.
 */
package sg.bigo.stalar.util

import com.facebook.common.util.SecureHashUtil
import sg.bigo.sdk.blivestat.device.Md5Utils

/**
 * Any exception yields null.
 */
fun encrypt(pwd: String, salt: String?): String? = try {
    val md5Text = Md5Utils.md5Text(pwd)
    val md5TextA = SecureHashUtil.makeSHA256Hash((md5Text + md5Text.substring(5, 28)).toByteArray())
    md5TextA?.let { SecureHashUtil.makeSHA256Hash((it.substring(33, 59) + it + salt).toByteArray()) }
} catch (e: Exception) {
    null
}

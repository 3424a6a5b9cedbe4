/*
 * Holds a front and a back host string; HostRouter builds its list keys from back.
 */
package sg.bigo.pay.sdk.base.utils

data class HostPair(
    val front: String,
    val back: String,
    var versionCode: Int? = null)

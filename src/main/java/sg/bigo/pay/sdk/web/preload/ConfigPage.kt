/*
 * One page of a host's preload config: url, preload resource address, whitelisted hosts.
 */
package sg.bigo.pay.sdk.web.preload

data class ConfigPage(
    val url: String,
    val resourecdn: String,
    val whiteListHost: List<String>
)

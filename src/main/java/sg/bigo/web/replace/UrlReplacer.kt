/*
 * Rewrites the host part of URLs by a host mapping shared through one lazily created instance.
 * updateMapping fills the mapping and whitelists both sides of each pair; replaceUrl, when
 * WebViewSDK enables replacement, uses exact host lookup or substring matching depending on
 * isHostReplaceAccurate.
 */
package sg.bigo.web.replace

import android.net.Uri
import java.util.concurrent.ConcurrentHashMap
import sg.bigo.web.WebViewSDK
import sg.bigo.web.callback.DomainWhitelist

class UrlReplacer private constructor() {

    private val replaceMapping = ConcurrentHashMap<String, String>()

    /**
     * 精确的按key替换
     */
    private fun replaceByHostKey(host: String, url: String): String {
        val replaceHost = replaceMapping[host]
        if (replaceHost != null) {
            // Only the first occurrence of the host text, the authority, is replaced; copies in
            // the path or query are kept.
            return url.replaceFirst(host, replaceHost)
        }
        return url
    }

    /**
     * 更新替换Host映射关系
     *
     * @param mapping host bundle
     */
    fun updateMapping(mapping: Map<String, String>?) {
        // A null mapping keeps the current entries; a non-null one, even an empty one, clears them
        // first.
        if (mapping != null) {
            replaceMapping.clear()
            for ((key, value) in mapping) {
                if (key != null && value != null) {
                    replaceMapping[key] = value
                    DomainWhitelist.getInstance().addAllowedDomains(key)
                    DomainWhitelist.getInstance().addAllowedDomains(value)
                }
            }
        }
    }

    /**
     * Returns the live concurrent map itself, so callers see later updates.
     */
    fun getMapping(): Map<String, String> {
        return replaceMapping
    }

    fun replaceUrl(url: String): String {
        if (!WebViewSDK.INSTANC.isEnableReplace) {
            return url
        }
        var replaceUrl = url
        // Any parse or replacement error leaves the original url returned unchanged.
        try {
            val urlUri = Uri.parse(url)
            val host = urlUri.host
            if (host != null) {
                replaceUrl = if (!WebViewSDK.INSTANC.isHostReplaceAccurate) {
                    replaceByHost(host, url)
                } else {
                    replaceByHostKey(host, url)
                }
            }
        } catch (ignore: Exception) {
        }
        return replaceUrl
    }

    /**
     * host替换，A-B 代表从A替换为B; 如果host包含A，则会把url中所有的A都替换
     */
    private fun replaceByHost(host: String, url: String): String {
        for ((key, value) in replaceMapping) {
            if (host.contains(key)) {
                return url.replace(key, value)
            }
        }
        return url
    }

    private object Holder {
        val replacer = UrlReplacer()
    }

    companion object {
        @JvmStatic
        fun getInstance(): UrlReplacer = Holder.replacer
    }
}

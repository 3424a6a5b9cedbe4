/*
 * Guesses MIME types, charsets and resource kinds for URLs and web responses. The MIME type of a
 * URL comes from the system extension table, with a fallback that matches path endings. For a
 * response, the body's content type comes first, then the Content-Type header, then the URL. Parse
 * failures turn into null or a default, and stack traces are printed only outside release builds.
 */
package sg.bigo.mobile.android.nimbus.utils

import android.net.Uri
import android.webkit.MimeTypeMap
import java.nio.charset.Charset
import okhttp3.Headers
import okhttp3.MediaType
import sg.bigo.common.AppContext
import sg.bigo.mobile.android.nimbus.StaticResourceExtensions
import sg.bigo.mobile.android.nimbus.core.ResourceRequest
import sg.bigo.mobile.android.nimbus.core.WebResponse
import sg.bigo.webcache.file.UrlUtil

const val MIME_TYPE_TEXT_HTML = "text/html"
const val MIME_TYPE_CSS = "text/css"
const val MIME_TYPE_JS = "application/javascript"
const val MIME_TYPE_JSON = "application/json"
const val MIME_TYPE_IMAGE = "image/*"

fun String.toFirstLevelDomain(): String? {
    return try {
        val host = Uri.parse(this@toFirstLevelDomain).host
        host?.let { h ->
            val lastDotIndex = h.lastIndexOf('.')
            // A host with no dot, or whose only dot is at the start, falls through to null.
            if (lastDotIndex > 0) {
                // For host a.b.example.com the last two dots give example.com. A host with a
                // single dot, such as example.com, is returned whole.
                val previousDotIndex = h.lastIndexOf('.', lastDotIndex - 1)
                return if (previousDotIndex == -1) h else h.substring(previousDotIndex + 1)
            }
        }
        null
    } catch (t: Throwable) {
        if (!AppContext.isRelease()) {
            t.printStackTrace()
        }
        null
    }
}

/**
 * A static resource: its path ends in one of StaticResourceExtensions.
 */
fun isCacheUrl(url: String): Boolean {
    val path = Uri.parse(url).path ?: return false
    // Only the path is checked, so a query such as ?v=1 does not hide the extension.
    return StaticResourceExtensions.getExtensions().any { path.endsWith(".$it") }
}

/**
 * 判断是否为多媒体资源
 */
fun isMediaType(mimeType: String): Boolean {
    return mimeType.contains("audio", true) || mimeType.contains("video", true)
}

/**
 * 判断资源是否为同一个
 * @param url
 */
fun isSameResource(resUrl: String, url: String?): Boolean {
    if (url == null) return false
    // The comparison uses UrlUtil's cache keys, not the raw strings.
    return UrlUtil.toCacheKey(resUrl) == UrlUtil.toCacheKey(url)
}

/**
 * 判断是否为JSHtml资源
 * @param resUrl
 */
fun isJsHtml(resUrl: String): Boolean {
    return getMimeType(resUrl) == MIME_TYPE_TEXT_HTML && resUrl.contains("js.html")
}

/**
 * 推测文档类型
 */
fun getMimeType(_url: String, default: String = MIME_TYPE_TEXT_HTML): String {
    // MimeTypeMap.getFileExtensionFromUrl returns an empty extension when the file name has
    // characters outside its allowed set, and '@' is one of them, so '@' is replaced first.
    val fixedUrl = _url.replace("@", "_")
    return runCatching {
        val fileExtensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(fixedUrl)
        // query mime type from system
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtensionFromUrl)
    }.onFailure {
        if (!AppContext.isRelease()) {
            it.printStackTrace()
        }
    }.getOrNull() ?: guessMimeType(fixedUrl, default)
}

private fun guessMimeType(url: String, default: String): String {
    return runCatching {
        val path = Uri.parse(url).path
        when {
            null == path -> default
            path.endsWith(".css") -> MIME_TYPE_CSS
            path.endsWith(".js") -> MIME_TYPE_JS
            path.endsWith(".jpg")
                    || path.endsWith(".gif")
                    || path.endsWith(".png")
                    || path.endsWith(".jpeg")
                    || path.endsWith(".webp")
                    || path.endsWith(".bmp")
                    || path.endsWith(".ico") -> MIME_TYPE_IMAGE
            path.endsWith(".json") -> MIME_TYPE_JSON
            else -> default
        }
    }.getOrElse {
        if (!AppContext.isRelease()) {
            it.printStackTrace()
        }
        default
    }
}

/**
 * 判断是否为H5资源中的HTML文档
 * @param resUrl
 */
fun isHtmlPage(resUrl: String): Boolean {
    return getMimeType(resUrl) == MIME_TYPE_TEXT_HTML && !resUrl.contains("js.html")
}

/**
 * 获取Response的Mime type
 * @param default 默认Mime type, 不包含charset等附属信息
 */
fun WebResponse.getMimeType(default: String = MIME_TYPE_TEXT_HTML): String {
    // Each step yields only type/subtype, so charset and other parameters are dropped.
    return body?.contentType()?.let {
        "${it.type()}/${it.subtype()}"
    } ?: getContentMimeType(headers)
    ?: getMimeType(request.getUrl(), default)
}

/**
 * 通过请求类型判断当前资源是否需要预加载
 */
fun shouldPreload(request: ResourceRequest): Boolean {
    // True only when the request's Referer is the same resource by cache key and the URL is an
    // HTML page, not a js.html file.
    return isSameResource(request.getUrl(), request.getReferer()) && isHtmlPage(request.getUrl())
}

/**
 * 获取Headers中的Content-Type
 * @return Mime type like "text/html"
 */
fun getContentMimeType(headers: Headers?): String? {
    // MediaType.parse gives null for a value it cannot parse, so a missing header, a bad value and
    // a thrown error all end in null.
    return runCatching {
        headers?.get("Content-Type")
            ?.let { MediaType.parse(it) }
            ?.let { "${it.type()}/${it.subtype()}" }
    }.getOrElse {
        if (!AppContext.isRelease()) {
            it.printStackTrace()
        }
        null
    }
}

/**
 * 获取Headers中的charset
 * @param default 若获取失败, 采用默认编码
 */
fun getCharset(headers: Headers, default: String = Charset.defaultCharset().name()): String {
    // A Content-Type without a charset parameter gives null, and the trailing elvis turns that
    // into default. A thrown error also ends in default, the JVM's default charset name unless one
    // is given.
    return runCatching {
        headers["Content-Type"]
            ?.let { MediaType.parse(it) }
            ?.charset()
            ?.toString()
    }.getOrElse {
        if (!AppContext.isRelease()) {
            it.printStackTrace()
        }
        default
    } ?: default
}

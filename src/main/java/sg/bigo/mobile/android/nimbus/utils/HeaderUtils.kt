/*
 * Converts between plain string maps and OkHttp Headers, wraps a byte array as a buffered Okio
 * source, and sorts HTTP status codes into redirects and not-modified.
 */
package sg.bigo.mobile.android.nimbus.utils

import java.io.ByteArrayInputStream
import java.util.LinkedHashMap
import okhttp3.Headers
import okio.BufferedSource
import okio.Okio

fun Map<String, String>.toHeadersBuilder() = Headers.Builder().also { headers ->
    forEach { (k, v) ->
        headers.add(k, v)
    }
}

/**
 * A name that repeats keeps only one value, the last, because Headers.get returns the last value.
 */
fun Headers.toMap(): Map<String, String> = LinkedHashMap<String, String>().also { map ->
    names().forEach { map[it] = get(it) ?: return@forEach }
}

fun Map<String, String>.toHeaders() = Headers.of(this)

fun ByteArray.toBufferedSource(): BufferedSource {
    return Okio.buffer(Okio.source(ByteArrayInputStream(this)))
}

/**
 * Covers 300–303, 307 and 308. 304 is left to isNotModified.
 */
fun Int.isRedirectCode(): Boolean {
    return when (this) {
        300 -> true
        301 -> true
        302 -> true
        303 -> true
        307 -> true
        308 -> true
        else -> false
    }
}

fun Int.isNotModified(): Boolean {
    return this == 304
}

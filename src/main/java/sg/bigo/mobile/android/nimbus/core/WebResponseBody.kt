package sg.bigo.mobile.android.nimbus.core

import okhttp3.MediaType
import sg.bigo.mobile.android.nimbus.core.ResponseBody
import okio.BufferedSource

/**
 * The returned body asks this body for its source and content type on every call and buffers
 * nothing itself.
 */
fun ResponseBody.toWebResponseBody(): WebResponseBody {
    val okHttpResponseBody = this
    return object : WebResponseBody() {
        override fun source(): BufferedSource = okHttpResponseBody.source()
        override fun contentType(): MediaType? = okHttpResponseBody.contentType()
    }
}

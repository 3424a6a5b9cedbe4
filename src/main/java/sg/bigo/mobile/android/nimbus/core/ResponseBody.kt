package sg.bigo.mobile.android.nimbus.core

import okhttp3.MediaType
import okio.BufferedSource

/**
 * A response body that does not tie its users to OkHttp's class.
 */
abstract class ResponseBody {
    abstract fun contentType(): MediaType?

    abstract fun source(): BufferedSource
}

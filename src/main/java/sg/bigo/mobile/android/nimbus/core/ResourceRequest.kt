/*
 * Immutable description of a resource load: URL, referer, method, OkHttp headers, optional body,
 * redirect policy, optional WebViewTracker and a map of tags keyed by Class. Instances come only
 * from ResourceRequestBuilder, which starts from a URL or copies an existing request. The builder
 * collects changes through chained setters and snapshots its state in build(). Changing a builder
 * afterwards therefore never alters a request already built.
 */
package sg.bigo.mobile.android.nimbus.core

import okhttp3.Headers
import sg.bigo.mobile.android.nimbus.engine.webview.metrics.WebViewTracker
import sg.bigo.mobile.android.nimbus.utils.toHeadersBuilder

class ResourceRequest private constructor(
    private val referer: String?,
    private val url: String,
    private val method: String,
    private val headers: Headers,
    private val body: WebRequestBody?,
    private val followRedirects: Boolean,
    private val webViewTracker: WebViewTracker?,
    private val tags: Map<Class<*>, Any>
) {
    fun getWebViewTracker(): WebViewTracker? {
        return webViewTracker
    }

    fun getUrl(): String {
        return url
    }

    fun getReferer(): String? {
        return referer
    }

    fun getMethod(): String {
        return method
    }

    fun getHeaders(): Headers {
        return headers
    }

    fun getBody(): WebRequestBody? {
        return body
    }

    fun isFollowRedirects(): Boolean {
        return followRedirects
    }

    /**
     * Lookup is by exact Class key, so a tag stored with setDefaultTag is returned only by
     * tag(Any::class.java), and an absent key yields null.
     */
    fun <T> tag(type: Class<out T>): T? {
        return type.cast(tags[type])
    }

    class ResourceRequestBuilder(resUrl: String) {
        private var referer: String? = null;
        private var url: String = resUrl
        /**
         * Defaults are GET with redirects followed, empty headers, and no referer, body, tracker
         * or tags.
         */
        private var method: String = "GET"
        private var headers = Headers.Builder()
        private var body: WebRequestBody? = null
        private var followRedirects = true
        private var webViewTracker: WebViewTracker? = null
        private var tags: MutableMap<Class<*>, Any> = mutableMapOf()

        /**
         * Copies the URL, referer, method, headers, body and redirect flag; webViewTracker and tags
         * start at their defaults.
         */
        constructor(request: ResourceRequest) : this(request.getUrl()) {
            referer = request.getReferer()
            url = request.getUrl()
            method = request.getMethod()
            // newBuilder copies the headers, so edits through this builder leave the source
            // request's headers untouched.
            headers = request.getHeaders().newBuilder()
            body = request.getBody()
            followRedirects = request.isFollowRedirects()
        }


        fun setReferer(referer: String?): ResourceRequestBuilder {
            this.referer = referer;
            return this
        }

        fun setMethod(method: String): ResourceRequestBuilder {
            this.method = method
            return this
        }

        /**
         * Replaces every header set so far rather than adding to them.
         */
        fun setHeaders(headers: Map<String, String>): ResourceRequestBuilder {
            this.headers = headers.toHeadersBuilder()
            return this
        }

        fun setBody(body: WebRequestBody?): ResourceRequestBuilder {
            this.body = body
            return this
        }

        fun setWebViewTracker(webViewTracker: WebViewTracker?): ResourceRequestBuilder {
            this.webViewTracker = webViewTracker
            return this
        }

        fun setFollowRedirects(followRedirects: Boolean): ResourceRequestBuilder {
            this.followRedirects = followRedirects
            return this
        }


        /**
         * Attaches `tag` to the request using `Object.class` as a key.
         */
        fun setDefaultTag(tag: Any?): ResourceRequestBuilder {
            return setTag(Any::class.java, tag)
        }

        /**
         * Attaches `o` to the request using `type` as a key. Tags can be read from a
         * request using [ResourceRequest.tag]. Use null to remove any existing tag assigned for type.
         */
        fun <T> setTag(type: Class<in T>, o: T?): ResourceRequestBuilder {
            if (o == null) {
                tags.remove(type)
            } else {
                // type.cast checks the value against the key class before it is stored.
                tags[type] = type.cast(o)!!
            }
            return this
        }


        fun build(): ResourceRequest {
            // headers.build() and tags.toMap() take copies, so the built request shares no mutable
            // state with this builder.
            return ResourceRequest(
                referer = referer,
                url = url,
                method = method,
                headers = headers.build(),
                body = body,
                followRedirects = followRedirects,
                webViewTracker = webViewTracker,
                tags = tags.toMap()
            )
        }
    }

}

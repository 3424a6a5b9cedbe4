/*
 * Client contract without a native proxy. post takes a url, a request string and an
 * IHttpRequestCallback.
 */
package sg.bigo.overwall.config;

import androidx.annotation.Keep;

/**
 * Http Client
 */

@Keep
abstract public class IHttpRequestClient {
    abstract public void post(final String url, final String req, IHttpRequestCallback callback);
    abstract public int seqId();
}

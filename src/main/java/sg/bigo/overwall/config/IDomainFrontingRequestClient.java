/*
 * Abstract client contract: seqId returns an int, and post takes host, domain, uri, key and
 * content type along with a callback.
 */
package sg.bigo.overwall.config;

import androidx.annotation.Keep;

@Keep
public abstract class IDomainFrontingRequestClient {
    @Keep
    public IDomainFrontingRequestClient() {
    }

    @Keep
    public abstract int seqId();

    @Keep
    public abstract void post(String host, String domain, String uri, String key, String contentType, IHttpRequestCallback callback);

}

/*
 * Interceptor that reads OkHttp's live interceptor list from RealInterceptorChain by reflection,
 * inserts an HttpLinkdChannelInterceptor just before ConnectInterceptor, and then lets the request
 * proceed. Because the list is changed before proceed is called, the interceptors that run later
 * in this call include the linkd one. A scan for an existing HttpLinkdChannelInterceptor prevents
 * a second insertion into the same list.
 */
package sg.bigo.bigohttp.linkd;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.internal.connection.ConnectInterceptor;
import okhttp3.internal.http.RealInterceptorChain;

import sg.bigo.bigohttp.BigoHttpHolder;
import sg.bigo.bigohttp.BigoHttpLog;

public class LinkdHookInterceptor implements Interceptor {
    private final LinkdChannel channel;
    private final boolean cookieCheckEnabled;

    public LinkdHookInterceptor(LinkdChannel channel, boolean cookieCheckEnabled) {
        this.channel = channel;
        this.cookieCheckEnabled = cookieCheckEnabled;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        List<Interceptor> interceptors;
        try {
            Class<?> clazz = RealInterceptorChain.class;
            // Depends on the private "interceptors" field name of RealInterceptorChain. If
            // reflection fails, a non-release build crashes; otherwise the request proceeds without
            // the hook.
            Field field = clazz.getDeclaredField("interceptors");
            field.setAccessible(true);
            // The cast is unchecked, so the returned list must support add, or the insertion below
            // throws.
            interceptors = (List<Interceptor>) field.get(chain);
        } catch (Exception e) {
            if (!BigoHttpHolder.isRelease()) {
                throw new RuntimeException("hook okhttp interceptors fail! " + e);
            }
            BigoHttpLog.debug("LinkdChannelHookInterceptor", "hook interceptors fail:" + e);

            return chain.proceed(chain.request());
        }

        // insert the linkd interceptor right before OkHttp's connect interceptor, once per chain
        boolean needRegisterInterceptor = true;
        int index = -1;
        int connectionIndex = -1;
        // connectionIndex ends at the last ConnectInterceptor found; if the list has none, nothing
        // is inserted.
        for (Interceptor interceptor: interceptors) {
            ++index;

            if (interceptor instanceof ConnectInterceptor) {
                connectionIndex = index;
            } else if (interceptor instanceof HttpLinkdChannelInterceptor) {
                needRegisterInterceptor = false;
            }
        }

        if (needRegisterInterceptor && connectionIndex >= 0) {
            BigoHttpLog.error("LinkdChannelHookInterceptor", "add linkd interceptor index:" + connectionIndex);
            // Adding at that index shifts ConnectInterceptor one place later. For example, a
            // ConnectInterceptor at index 3 moves to 4, and the linkd interceptor takes index 3,
            // running right before it.
            interceptors.add(connectionIndex, new HttpLinkdChannelInterceptor(channel, cookieCheckEnabled));
        }

        return chain.proceed(chain.request());
    }
}

/*
 * Process-wide holder for an optional supplier of blur interceptors, created lazily through the
 * holder-class idiom.
 */
package com.facebook.drawee.view.bigo;

import com.facebook.common.internal.Supplier;
import com.facebook.drawee.view.bigo.blur.BlurInterceptor;

public class BlurInterceptorHolder {

    private Supplier<BlurInterceptor> provider;

    private BlurInterceptorHolder() {
    }

    private static class SingletonHolder {
        /**
         * The JVM creates this instance the first time getInstance touches SingletonHolder, and
         * class initialization makes that creation thread-safe.
         */
        private static final BlurInterceptorHolder INSTANCE = new BlurInterceptorHolder();
    }

    public static BlurInterceptorHolder getInstance() {
        return BlurInterceptorHolder.SingletonHolder.INSTANCE;
    }

    public BlurInterceptor getProvider() {
        // With no supplier set, callers get null and must handle the absence of an interceptor.
        if (provider == null) {
            return null;
        }
        return provider.get();
    }
}

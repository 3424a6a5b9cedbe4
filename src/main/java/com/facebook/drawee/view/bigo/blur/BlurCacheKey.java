/*
 * Identifies a blurred image in the pipeline's cache by pairing the source Uri with the blur
 * settings that produced it, so one image blurred with different settings gets separate entries.
 * Equality and hashing both use the pair, and Uri lookups go through the uri's string form.
 */
package com.facebook.drawee.view.bigo.blur;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.facebook.cache.common.CacheKey;
import com.facebook.common.util.HashCodeUtil;

public class BlurCacheKey implements CacheKey {
    @NonNull
    private final BlurSettings blurSettings;
    @NonNull
    private final Uri uri;

    public BlurCacheKey(@NonNull Uri uri, @NonNull BlurSettings blurSettings) {
        this.blurSettings = blurSettings;
        this.uri = uri;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // isInstance rejects null and any object that is not a BlurCacheKey, so the cast below
        // cannot fail.
        if (!BlurCacheKey.class.isInstance(obj)) {
            return false;
        }
        BlurCacheKey blurCacheKey = (BlurCacheKey) obj;
        boolean uriTheSame = blurCacheKey.uri.equals(this.uri);
        boolean blurSettingsEqual = blurCacheKey.blurSettings.equals(this.blurSettings);
        return uriTheSame && blurSettingsEqual;
    }

    @Override
    public int hashCode() {
        // BlurSettings.hashCode covers the same fields its equals compares, so keys that are equal
        // always hash alike.
        return HashCodeUtil.hashCode(uri, blurSettings);
    }

    @Override
    public String toString() {
        return uri.toString() + blurSettings.toString();
    }

    @Override
    public boolean containsUri(Uri uri) {
        // This is a substring test on string forms, so a query Uri whose text appears anywhere
        // inside this key's uri also matches.
        return getUriString().contains(uri.toString());
    }

    @Override
    public String getUriString() {
        return uri.toString();
    }

    @Override
    public boolean isResourceIdForDebugging() {
        return false;
    }
}

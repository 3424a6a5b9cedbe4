/*
 * Image-pipeline postprocessor that turns each decoded bitmap into a scaled, blurred copy by
 * delegating to BlurUtils. It also tells the pipeline under which key, if any, the result may be
 * cached. The uri and settings are fixed at construction, and the Paint is reused across process
 * calls.
 */
package com.facebook.drawee.view.bigo.blur;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.facebook.cache.common.CacheKey;
import com.facebook.common.internal.Preconditions;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.request.BasePostprocessor;

/**
 * 在Bitmap生成后对其进行缩放和模糊的后处理器
 */
public class BlurPostProcessor extends BasePostprocessor {

    private final BlurSettings blurSettings;
    private final Uri uri;
    private final Paint paint;

    public BlurPostProcessor(@NonNull Uri uri, @NonNull BlurSettings blurSettings) {
        Preconditions.checkNotNull(uri);
        Preconditions.checkNotNull(blurSettings);
        this.blurSettings = blurSettings;
        this.uri = uri;
        // A single Paint is kept per postprocessor and handed to every draw in process, so no
        // Paint is allocated per bitmap.
        this.paint = new Paint();
    }

    @Override
    public CloseableReference<Bitmap> process(Bitmap sourceBitmap, PlatformBitmapFactory bitmapFactory) {
        // The result is a new bitmap reference owned by the caller; the source is only read. Null
        // comes back when the source or factory is null.
        return BlurUtils.blurBitmap(sourceBitmap, blurSettings, bitmapFactory, paint);
    }

    @Override
    public CacheKey getPostprocessorCacheKey() {
        // When caching is off no key is offered. Otherwise every uri-and-settings pair that
        // compares equal maps to one shared key.
        return blurSettings.isEnableCache() ? new BlurCacheKey(uri, blurSettings) : null;
    }

    @Override
    public String getName() {
        return "BigoBlurPostProcessor";
    }
}

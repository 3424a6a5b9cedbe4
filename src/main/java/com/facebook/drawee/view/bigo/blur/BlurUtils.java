/*
 * Scales a decoded bitmap into a new, smaller bitmap and blurs that copy in place. blurBitmap
 * picks the divisor from the mode and draws the source into a factory-made bitmap. It then offers
 * that bitmap to an interceptor, taken from the settings or else from BlurInterceptorHolder, and
 * runs blurNative unless the interceptor claims it. blurNative sets the radius from the fixed
 * radius and the size-based floor before calling the native iterative box blur.
 */
package com.facebook.drawee.view.bigo.blur;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import androidx.annotation.Nullable;

import com.facebook.common.logging.FLog;
import com.facebook.common.references.CloseableReference;
import com.facebook.drawee.view.bigo.BlurInterceptorHolder;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.nativecode.NativeBlurFilter;

public class BlurUtils {

    /**
     * This finds the largest divisor that keeps both divided sides strictly above the target, and
     * returns 1 when even the undivided source is not above it. Example: for 1600x1200 with a
     * 400x400 target, 1 gives 1600x1200, 2 gives 800x600, and 3 gives 533x400, which fails on
     * height, so the result is 2.
     */
    private static int computeSampleSize(Bitmap bitmap, BlurSettings settings) {
        final int srcWidth = bitmap.getWidth();
        final int srcHeight = bitmap.getHeight();
        int sampleSize = 1;
        int targetWidth = settings.getTargetWidth();
        int targetHeight = settings.getTargetHeight();
        while (true) {
            int scaleWidth = srcWidth / sampleSize;
            int scaleHeight = srcHeight / sampleSize;
            boolean isValid = scaleWidth > targetWidth && scaleHeight > targetHeight;
            if (!isValid) {
                break;
            }
            // The post-increment moves to the next divisor; the != 0 test holds for every positive
            // value, so the loop only ends when a divisor fails.
            if (sampleSize++ != 0) {
                continue;
            }
            break;
        }
        // This steps back from the first failing divisor to the last passing one; if divisor 1
        // already failed, this gives 0, which is clamped to 1.
        sampleSize--;
        sampleSize = sampleSize == 0 ? 1 : sampleSize;
        return sampleSize;
    }

    /**
     * 缩放图片并模糊
     *
     * @param bitmap     原图
     * @param blurParams 模糊参数
     * @param bitmapFactory 创建目标Bitmap的工厂
     * @param paint      缩放变换时的画笔参数
     * @return 模糊且缩放后的结果
     */
    @Nullable
    public static CloseableReference<Bitmap> blurBitmap(Bitmap bitmap,
            BlurSettings blurParams, PlatformBitmapFactory bitmapFactory, Paint paint) {
        if (bitmap == null || blurParams == null || bitmapFactory == null) {
            return null;
        }
        int scaleSize = blurParams.getScaleSize();
        int mode = blurParams.getMode();
        // 2为quality模式，不缩放；3为fit模式，按目标尺寸计算缩放
        if (mode == 2) {
            scaleSize = 1;
        } else if (mode == 3) {
            scaleSize = computeSampleSize(bitmap, blurParams);
        }
        // Integer division rounds down. Example: a 1001x801 source at scale 4 gives a 250x200
        // destination.
        CloseableReference<Bitmap> destBitmapRef = bitmapFactory.createBitmap(bitmap.getWidth()
                / scaleSize, bitmap.getHeight() / scaleSize);
        try {
            // The factory reference is closed in finally, so only the clone returned below keeps
            // this bitmap alive for the caller.
            Bitmap destBitmap = destBitmapRef.get();
            // The source is stretched into the smaller bitmap, and all blurring then happens on
            // this copy, never on the source.
            drawInto(bitmap, destBitmap, paint);
            boolean intercept;
            BlurInterceptor interceptor = blurParams.interceptor;
            // An interceptor set on the settings takes precedence over the globally provided one.
            if (interceptor == null) {
                interceptor = BlurInterceptorHolder.getInstance().getProvider();
            }
            if (interceptor != null) {
                intercept = interceptor.interceptBlur(destBitmap, blurParams);
            } else {
                intercept = false;
            }
            // The native blur is skipped only when an interceptor returns true, which leaves
            // destBitmap's blurring entirely to it.
            if (!intercept) {
                blurNative(destBitmap, blurParams);
            }
            // The clone is taken before the finally block closes the original, so the bitmap's
            // reference count never drops to zero in between.
            return CloseableReference.cloneOrNull(destBitmapRef);
        } finally {
            CloseableReference.closeSafely(destBitmapRef);
        }
    }

    /**
     * Example: on a 200x150 bitmap with sizeLimit 10, the short side gives 150/10 = 15, and with
     * blurRadius 6 the radius is max(15, 6) = 15. With sizeLimit 0, the radius is just blurRadius.
     */
    public static void blurNative(Bitmap source, BlurSettings blurParams) {
        if (source == null || blurParams == null) {
            return;
        }
        int radius = 0;
        final int sizeLimit = blurParams.getSizeLimit();
        if (sizeLimit > 0) {
            radius = Math.min(source.getWidth(), source.getHeight()) / sizeLimit;
        }
        int scaleSize = blurParams.getScaleSize();
        int iterations = blurParams.getIterations();
        radius = Math.max(radius, blurParams.getBlurRadius());
        FLog.d("BigoBlurUtils", "usingJni it:%d, radius:%d, scale:%d, mode:%s", iterations, radius, scaleSize, blurParams.getModeName());
        // The radius is raised to at least 1 before the native call, so a zero or negative radius
        // still runs a radius-1 blur.
        NativeBlurFilter.iterativeBoxBlur(source, iterations, Math.max(1, radius));
    }

    private static void drawInto(Bitmap from, Bitmap to, Paint paint) {
        // A null Paint falls back to a default Paint for this draw.
        if (paint == null) {
            paint = new Paint();
        }
        Canvas canvas = new Canvas(to);
        Rect dstRect = new Rect(0, 0, to.getWidth(), to.getHeight());
        // A null source rect draws the whole source, scaled to fill the destination exactly.
        canvas.drawBitmap(from, null, dstRect, paint);
    }
}

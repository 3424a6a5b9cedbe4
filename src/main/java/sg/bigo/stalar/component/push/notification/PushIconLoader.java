/*
 * Loads a bitmap for a push notification icon, either from an app resource or from a remote URL
 * through the Fresco pipeline, and hands the result to an IconCallback on the main thread.
 * Resource icons are decoded synchronously on the calling thread before the result is posted.
 * Remote images are requested at a 64dp square, with a width hint appended to the URL. The
 * callback gets a copy of the decoded bitmap, so it stays valid after the pipeline releases its
 * own. A null bitmap in either path ends in onFailure, so onSuccess only ever receives a non-null
 * bitmap.
 */
package sg.bigo.stalar.component.push.notification;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.common.references.CloseableReference;
import com.facebook.common.util.UriUtil;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;

import sg.bigo.common.AppContext;
import sg.bigo.common.MainThreadUtils;
import sg.bigo.stalar.util.SLog;

/**
 * bigo image loader, 至少需要load 64dp的图片
 */
class PushIconLoader {

    /**
     * Receives the outcome of a load, always posted to the main thread by the loader methods
     * below.
     */
    interface IconCallback {

        void onSuccess(@Nullable Bitmap bitmap);

        void onFailure();
    }

    static void loadResourceIcon(int iconRes, @NonNull IconCallback cb) {
        Bitmap bitmap = BitmapFactory.decodeResource(AppContext.getContext().getResources(), iconRes);
        MainThreadUtils.runOnMain(() -> {
            if (bitmap == null) {
                SLog.warning("bigo-push", "fetch icon failure bitmap = null, resId=" + iconRes);
                cb.onFailure();
            } else {
                SLog.debug("bigo-push", "fetch icon success, size=[" + bitmap.getWidth() + "," + bitmap.getHeight() + "], resId=" + iconRes, null);
                cb.onSuccess(bitmap);
            }
        });
    }

    static void loadImageIcon(@NonNull String imageUrl, @NonNull final IconCallback cb) {
        SLog.info("bigo-push", "fetch image url = " + imageUrl);
        int width = dpToPx(64);
        int dp = 5 * 8;
        int times = width / dp;
        // The dw hint is the 64dp width rounded down to a multiple of 40px. At density 3.0, width
        // is 192, times is 4 and dw is 160; at density 2.0, width 128 gives dw 120. A width below
        // 40px makes the hint 0.
        imageUrl = appendResizeParam(imageUrl, times * dp);
        final String finalImageUrl = imageUrl;
        ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(UriUtil.parseUriOrNull(imageUrl));
        // Decoding is still resized to the full 64dp square, independent of the rounded URL hint.
        imageRequestBuilder.setResizeOptions(new ResizeOptions(width, width));
        imageRequestBuilder.setRotationOptions(RotationOptions.autoRotate());
        final ImageRequest imageRequest = imageRequestBuilder.build();
        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, null, ImageRequest.RequestLevel.FULL_FETCH);
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(@Nullable Bitmap data) {
                // copy so the bitmap outlives the pipeline's reference
                Bitmap bitmap = data != null && !data.isRecycled() ? data.copy(data.getConfig(), false) : null;
                MainThreadUtils.runOnMain(() -> {
                    if (bitmap == null) {
                        SLog.warning("bigo-push", "fetch image failure bitmap = null, bitmap= " + data + ", url=" + finalImageUrl);
                        cb.onFailure();
                    } else {
                        SLog.info("bigo-push", "fetch image success, size=[" + bitmap.getWidth() + "," + bitmap.getHeight() + "], url=" + finalImageUrl);
                        cb.onSuccess(bitmap);
                    }
                });
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                MainThreadUtils.runOnMain(() -> {
                    SLog.warning("bigo-push", "fetch image failure, url=" + finalImageUrl);
                    cb.onFailure();
                });
            }
        }, CallerThreadExecutor.getInstance());
    }

    private static String appendResizeParam(String url, int width) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        // A URL containing "resize" anywhere, including in its path, is returned unchanged.
        if (url.contains("resize")) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        // Picks the separator. "a.jpg" becomes "a.jpg?resize=1&dw=160" and "a.jpg?x=1" becomes
        // "a.jpg?x=1&resize=1&dw=160", while a URL ending in "?" gets no extra separator.
        if (url.contains("?")) {
            if (!url.endsWith("?")) {
                sb.append('&');
            }
        } else {
            sb.append('?');
        }
        sb.append("resize=").append("1&").append("dw=").append(width);
        return sb.toString();
    }

    private static int dpToPx(int dp) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // Uses the system display metrics and truncates toward zero, so 64dp at density 2.625
        // gives 168.
        return (int) (dp * metrics.density);
    }
}

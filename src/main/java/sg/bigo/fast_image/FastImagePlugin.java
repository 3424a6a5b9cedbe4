/*
 * Serves the "fast_image" Flutter method channel with two calls. "hasCache" answers true at once
 * when the bitmap memory cache holds the URL; otherwise it submits a CacheFetchTask to the shared
 * four-thread executor for a disk-cache check. "getImageData" fetches the encoded image through
 * ImageFetcher, copies its bytes into an array and replies through replyResult, which runs the
 * reply on the main thread. A CacheFoundListener passed with each fetch records whether a producer
 * found a cached value, and that flag is reported as useCache.
 */
package sg.bigo.fast_image;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.memory.PooledByteBufferInputStream;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.PluginRegistry.Registrar;

import sg.bigo.fast_image.thread.ImageFetcher;
import sg.bigo.fast_image.thread.MainThread;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FastImagePlugin implements MethodCallHandler {

    /**
     * Shared with CacheFetchTask and CacheCheckSubscriber, so disk-cache queries and their
     * callbacks run on these four threads.
     */
    static final ExecutorService executor = Executors.newFixedThreadPool(4);

    /**
     * Plugin registration.
     */
    public static void registerWith(Registrar registrar) {
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "fast_image");
        channel.setMethodCallHandler(new FastImagePlugin());
    }

    @Override
    public void onMethodCall(MethodCall call, Result result) {
        // With no Result there is nothing to reply through, so the call is only logged.
        if (call == null || result == null) {
            Log.w("FastImagePlugin", "call or result is null.");
            return;
        }
        if ("getImageData".equals(call.method)) {
            getImageData(call, result);
        } else if ("hasCache".equals(call.method)) {
            String url = call.argument("url");
            checkCache(url, result);
        } else {
            result.notImplemented();
        }
    }

    private void checkCache(final String url, Result result) {

        Uri uri = Uri.parse(url);
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        boolean inBitmapMemoryCache = imagePipeline.isInBitmapMemoryCache(uri);
        // A memory hit replies on the calling thread; a miss replies later on the main thread
        // through CacheCheckSubscriber.
        if (inBitmapMemoryCache) {
            result.success(true);
        } else {
            executor.submit(new CacheFetchTask(this, imagePipeline, uri, result));
        }
    }

    private void getImageData(MethodCall call, final Result result) {
        String url = call.argument("url");
        Log.i("FastImagePlugin", "url = " + url);

        // A null or empty url takes the error reply at once, without starting a fetch.
        if (TextUtils.isEmpty(url)) {
            replyResult(result, false, null, false);
            return;
        }

        // A new listener for each request, so its cached flag describes only this fetch and is
        // read when the reply is built.
        final ImageFetcher.CacheFoundListener cacheListener = new ImageFetcher.CacheFoundListener();
        ImageFetcher.fetchImage(url, new BaseDataSubscriber<CloseableReference<PooledByteBuffer>>() {
            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                // Only a finished source with a non-null reference is copied; every other state
                // takes the error reply.
                if (dataSource != null && dataSource.isFinished()) {
                    CloseableReference<PooledByteBuffer> ref = dataSource.getResult();
                    if (ref != null) {
                        InputStream is = null;
                        ByteArrayOutputStream baos = null;

                        try {
                            is = new PooledByteBufferInputStream(ref.get());
                            // The buffer starts at 8192 bytes and grows as needed, while reads
                            // come in 1024-byte chunks until read returns -1; a 3000-byte image is
                            // read as 1024, 1024 and 952.
                            baos = new ByteArrayOutputStream(8192);
                            byte[] buff = new byte[1024];
                            int ret = 0;

                            while ((ret = is.read(buff)) != -1) {
                                baos.write(buff, 0, ret);
                            }

                            replyResult(result, true, baos.toByteArray(), cacheListener.cached);

                        } catch (Exception e) {
                            Log.e("FastImagePlugin", "getImageData caught an exception.", e);

                            replyResult(result, false, null, cacheListener.cached);
                        } finally {
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (baos != null) {
                                try {
                                    baos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Runs after the streams close, on success and on exception, releasing
                            // the pooled buffer the reference holds.
                            CloseableReference.closeSafely(ref);
                        }
                    } else {
                        replyResult(result, false, null, cacheListener.cached);
                    }
                } else {
                    replyResult(result, false, null, cacheListener.cached);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                Log.w("FastImagePlugin", "failureCause is " + dataSource.getFailureCause());
                replyResult(result, false, null, cacheListener.cached);
            }

        }, cacheListener);
    }

    /**
     * On success the reply is a map whose "data" is the byte array and whose "useCache" is "1" or
     * "0"; on failure data and useCache are dropped and the error code is "getImageData".
     * Callbacks arrive on ImageFetcher's background thread, so the reply goes through MainThread.
     */
    private void replyResult(final Result result, final boolean success, final Object data, final boolean useCache) {
        MainThread.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    Map<String, Object> results = new HashMap<>();

                    results.put("data", data);
                    results.put("useCache", useCache ? "1" : "0");
                    result.success(results);
                } else {
                    result.error("getImageData", "download fail", null);
                }
            }
        });
    }
}

/*
 * Answers the "getSVGAData" method channel call by fetching the URL's bytes through
 * SvgaImageFetcher and replying with them as a byte array plus a cache flag. The subscriber
 * callbacks run on the fetcher's pool. When the "isSvga" argument is true, the bytes are first
 * written into Fresco's main disk cache under the URL. Every reply, success or error, goes through
 * MainThreadRunner, so the Flutter result is completed on the main thread.
 */
package flutter.plugins.svga.svgaplayer_flutter;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.memory.PooledByteBufferInputStream;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.cache.BufferedDiskCache;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.image.EncodedImage;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Method call handler of the "svgaplayer_flutter" channel.
 */
public class SvgaPluginHandler implements MethodChannel.MethodCallHandler {
  public static void register(PluginRegistry.Registrar registrar) {
    final MethodChannel channel = new MethodChannel(registrar.messenger(), "svgaplayer_flutter");
    // Each registration creates a new handler; the handler keeps no state between calls.
    channel.setMethodCallHandler(new SvgaPluginHandler());
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    Log.i("SvgaplayerFlutterPlugin", call.method);
    if ("getSVGAData".equals(call.method)) {
      handleGetSvgaData(call, result);
    } else {
      result.notImplemented();
    }
  }

  private void handleGetSvgaData(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    final String url = call.argument("url");
    // A missing or empty url ends the call with an error before any fetch starts.
    if (TextUtils.isEmpty(url)) {
      replyWithError(result, "url is empty");
      return;
    }

    // This is a boxed Boolean, so a missing argument arrives as null and is treated as false
    // below.
    Boolean isSVGASource = call.argument("isSvga");
    Log.i("SvgaplayerFlutterPlugin", "onNewResultImpl isSvga=" + isSVGASource);

    // A new listener is made for each call, so the cache flag belongs to this request alone.
    final SvgaImageFetcher.CacheStateListener cacheListener = new SvgaImageFetcher.CacheStateListener();

    SvgaImageFetcher.fetch(url, RotationOptions.autoRotate(), new BaseDataSubscriber<CloseableReference<PooledByteBuffer>>() {
      @Override
      protected void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
        // An unfinished data source gets an error reply rather than a wait for the final result.
        if (dataSource == null || !dataSource.isFinished()) {
          Log.e("SvgaplayerFlutterPlugin", "onNewResultImpl, dataSource is null or not isFinished");
          replyWithError(result, "dataSource is null or not isFinished");
          return;
        }

        Log.i("SvgaplayerFlutterPlugin", "onNewResultImpl");
        // The reference is closed in the finally block below, once its bytes have been copied.
        CloseableReference<PooledByteBuffer> ref = dataSource.getResult();
        if (ref != null) {
          if (isSVGASource != null && isSVGASource) {
            // Store the svga file in the disk cache unless it is already there
            Log.i("SvgaplayerFlutterPlugin", "onNewResultImpl, svga url : " + url);
            EncodedImage encodedImg = null;
            try {
              // The raw url string is the cache key; containsSync checks the cache on this pool
              // thread.
              SimpleCacheKey cacheKey = new SimpleCacheKey(url);
              BufferedDiskCache diskCache = ImagePipelineFactory.getInstance().getMainBufferedDiskCache();
              boolean isInCache = diskCache.containsSync(cacheKey);
              if (isInCache) {
                Log.i("SvgaplayerFlutterPlugin", "onNewResultImpl, this cacheKey already exist in BufferedDiskCache.");
              } else {
                Log.i("SvgaplayerFlutterPlugin", "onNewResultImpl, this cacheKey does not exist in BufferedDiskCache. insert. ");
                encodedImg = new EncodedImage(ref);
                encodedImg.parseMetaData();
                diskCache.put(cacheKey, encodedImg);
              }
            } catch (Exception e) {
              // A failed cache write is only logged; the bytes are still copied and sent back
              // below.
              Log.e("SvgaplayerFlutterPlugin", "onNewResultImpl, insert in BufferedDiskCache error. url=" + url + " e=" + e);
            } finally {
              EncodedImage.closeSafely(encodedImg);
            }
          }

          // Read the whole buffer into a byte array and send it back
          PooledByteBufferInputStream is = null;
          ByteArrayOutputStream bos = null;
          try {
            is = new PooledByteBufferInputStream(ref.get());
            // Starts with 8 KB of capacity; the output stream grows as needed.
            bos = new ByteArrayOutputStream(8 * 1024);

            // Copies 1 KB at a time until read returns -1 at the end of the pooled buffer.
            byte[] buf = new byte[1024];
            int read;
            while ((read = is.read(buf)) != -1) {
              bos.write(buf, 0, read);
            }
            // cacheHit is read only after the pipeline has delivered its result, so the listener's
            // last report is the one that is sent.
            replyWithData(result, bos.toByteArray(), cacheListener.cacheHit);
          } catch (Exception e) {
            Log.e("SvgaplayerFlutterPlugin", "onNewResultImpl, caught an exception.", e);
            replyWithError(result, "Exception:" + e);
          } finally {
            if (is != null) {
              try {
                is.close();
              } catch (IOException e) {
                Log.e("SvgaplayerFlutterPlugin", "onNewResultImpl, is.close() caught an exception.", e);
              }
            }
            if (bos != null) {
              try {
                bos.close();
              } catch (IOException e) {
                Log.e("SvgaplayerFlutterPlugin", "onNewResultImpl, bos.close() caught an exception.", e);
              }
            }
            // Releases the pooled buffer after both streams are closed, whether the copy succeeded
            // or failed.
            CloseableReference.closeSafely(ref);
          }
        } else {
          Log.i("SvgaplayerFlutterPlugin", "onNewResultImpl ref = null");
          replyWithError(result, "ref is null");
        }
      }

      @Override
      protected void onFailureImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
        // The cause is turned into text below; a null cause becomes the string "null".
        Throwable throwable = dataSource.getFailureCause();
        Log.w("SvgaplayerFlutterPlugin", "failureCause is " + throwable);
        replyWithError(result, "" + throwable);
      }
    }, cacheListener);
  }

  private void replyWithData(final MethodChannel.Result result, final Object data, final boolean useCache) {
    MainThreadRunner.runOnMainThread(new Runnable() {
      @Override
      public void run() {
        Map<String, Object> map = new HashMap<>();
        map.put("data", data);
        // useCache is sent as the string "1" or "0", not as a boolean.
        map.put("useCache", useCache ? "1" : "0");
        result.success(map);
      }
    });
  }

  private void replyWithError(final MethodChannel.Result result, final String message) {
    MainThreadRunner.runOnMainThread(new Runnable() {
      @Override
      public void run() {
        // The method name serves as the error code for every error reply.
        result.error("getSVGAData", message, null);
      }
    });
  }
}

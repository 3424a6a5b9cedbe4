/*
 * Starts an encoded-bytes fetch of a URI through the Fresco image pipeline and delivers the result
 * to a subscriber on a shared background pool. A request listener passed into the pipeline records
 * whether a producer reported a cached value, and the caller reads that flag once the data
 * arrives.
 */
package flutter.plugins.svga.svgaplayer_flutter;

import android.net.Uri;

import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.listener.BaseRequestListener;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class SvgaImageFetcher {
  /**
   * With an unbounded LinkedBlockingQueue, ThreadPoolExecutor adds threads beyond the core of 1
   * only when the queue is full, so subscriber callbacks run one at a time.
   */
  private static ExecutorService executor = new ThreadPoolExecutor(1, 8, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

  public static DataSource<CloseableReference<PooledByteBuffer>> fetch(String src, RotationOptions options,
                                                                       DataSubscriber<CloseableReference<PooledByteBuffer>> subscriber,
                                                                       CacheStateListener listener) {
    // A null source returns null without subscribing, so the subscriber is never called.
    if (src == null) {
      return null;
    }

    ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(src));
    if (options != null) {
      builder.setRotationOptions(options);
    }

    // The listener is attached to this single request; the null argument is the caller context.
    DataSource<CloseableReference<PooledByteBuffer>> finalDataSource = Fresco.getImagePipeline().fetchEncodedImage(builder.build(), null, listener);
    finalDataSource.subscribe(subscriber, executor);
    return finalDataSource;
  }

  // Records whether the producer reported a cached value for the request
  public static final class CacheStateListener extends BaseRequestListener {
    public boolean cacheHit = false;

    @Override
    public void onProducerFinishWithSuccess(String requestId, String producerName, Map<String, String> extraMap) {
      if (extraMap != null) {
        // Overwritten on each successful producer that supplies an extra map, so the last such
        // producer decides the flag.
        cacheHit = "true".equalsIgnoreCase(extraMap.get("cached_value_found"));
      }
    }

    @Override
    public boolean requiresExtraMap(String requestId) {
      // Returning true asks the pipeline to supply extra maps; without them cacheHit would stay
      // false.
      return true;
    }
  }
}

/*
 * Starts encoded-image fetches through the Fresco pipeline and delivers them to a subscriber on
 * one background thread. fetchImage builds a request from the URL with rotation disabled and
 * passes the given CacheFoundListener as the request listener. It then subscribes and returns the
 * DataSource. CacheFoundListener asks for producers' extra maps and keeps whether a producer
 * reported a cached value.
 */
package sg.bigo.fast_image.thread;

import android.net.Uri;

import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageFetcher {

    /**
     * A single thread, so subscriber callbacks for all fetches run one at a time, never in
     * parallel.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    public static DataSource<CloseableReference<PooledByteBuffer>> fetchImage(
            String url,
            DataSubscriber<CloseableReference<PooledByteBuffer>> subscriber,
            CacheFoundListener listener) {

        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url));
        builder.setRotationOptions(RotationOptions.disableRotation());
        ImageRequest request = builder.build();

        // The null second argument is the caller context; the listener gets this request's
        // producer events.
        DataSource<CloseableReference<PooledByteBuffer>> dataSource = Fresco.getImagePipeline()
                .fetchEncodedImage(request, null, listener);


        // The subscriber's callbacks run on this class's executor, not on the thread that called
        // fetchImage.
        dataSource.subscribe(subscriber, executor);

        return dataSource;
    }

    public static final class CacheFoundListener extends com.facebook.imagepipeline.listener.BaseRequestListener {
        // Set from the "cached_value_found" entry reported by a producer
        public boolean cached = false;
        @Override
        public boolean requiresExtraMap(String requestId) {
            // Returning true asks for the producers' extra maps, which the flag below reads.
            return true;
        }

        @Override
        public void onProducerFinishWithSuccess(String requestId, String producerName, Map<String, String> extraMap) {
            if (extraMap != null) {
                // Each successful producer that supplies a map overwrites the flag, so a later map
                // without "true" resets it to false.
                cached = "true".equalsIgnoreCase(extraMap.get("cached_value_found"));
            }
        }
    }
}

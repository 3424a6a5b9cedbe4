/*
 * Loads images through the Fresco pipeline for the fast image consumer. loadImage turns the URL
 * into a URI, starts a decoded-image fetch with a cache listener, and tracks the data source by
 * URL until it finishes, fails or is cancelled. On the final result, an animated image is wrapped
 * in AnimatedImageSource and a static bitmap in StaticBitmapSource. The callback receives the
 * wrapper, and its size and frame count are then reported through the system bridge. Subscriber
 * callbacks run on the UI-thread immediate executor.
 */
package sg.bigo.stalar.init.unit.image

import android.net.Uri
import com.facebook.common.references.CloseableReference
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.image.CloseableAnimatedImage
import com.facebook.imagepipeline.image.CloseableStaticBitmap
import com.facebook.imagepipeline.request.ImageRequestBuilder
import java.util.concurrent.ConcurrentHashMap
import sg.bigo.fast_image_v2.AnimatedImage
import sg.bigo.fast_image_v2.BitmapProvider
import sg.bigo.stalar.bridge.BridgeRegistry
import sg.bigo.stalar.bridge2.ImageReportInfoReq

class FastImageLoader : BitmapProvider {
    /**
     * Keyed by the URL string. A second load of the same URL replaces the first entry, so a later
     * cancel closes only the newer data source.
     */
    val pendingRequests: MutableMap<String, com.facebook.datasource.DataSource<CloseableReference<com.facebook.imagepipeline.image.CloseableImage>>> =
        ConcurrentHashMap()

    override fun loadImage(
        url: String,
        onSuccess: (AnimatedImage) -> Unit,
        onError: (String?, Throwable?) -> Unit
    ) {
        val uri = if (url.startsWith("asset://")) {
            Uri.Builder()
                .path(url.removePrefix("asset://"))
                .scheme("asset")
                .build()
        } else Uri.parse(url)
        // Each request gets a new listener, so cachedValueFound reflects only this fetch.
        val listener = CachedValueListener()
        val request = ImageRequestBuilder.newBuilderWithSource(uri).build()
        val imagePipeline = Fresco.getImagePipeline()
        val dataSource = imagePipeline.fetchDecodedImage(request, null, listener)
        pendingRequests[url] = dataSource
        dataSource.subscribe(
            object :
                com.facebook.datasource.BaseDataSubscriber<CloseableReference<com.facebook.imagepipeline.image.CloseableImage>>() {
                override fun onFailureImpl(dataSource: com.facebook.datasource.DataSource<CloseableReference<com.facebook.imagepipeline.image.CloseableImage>>) {
                    onError("bitmap get error", dataSource.failureCause)
                    pendingRequests.remove(url)
                    dataSource.close()
                }

                override fun onNewResultImpl(dataSource: com.facebook.datasource.DataSource<CloseableReference<com.facebook.imagepipeline.image.CloseableImage>>) {
                    // Intermediate results are ignored; only the final result is turned into an
                    // image.
                    if (!dataSource.isFinished) {
                        return
                    }
                    val result = dataSource.result
                    val image = result?.get()
                    val animatedImage = when (image) {
                        is CloseableAnimatedImage -> {
                            // The wrapper gets its own clone because result is closed below after
                            // the callback. The wrapper closes that clone in its own close.
                            AnimatedImageSource(
                                url,
                                result.clone() as CloseableReference<CloseableAnimatedImage>,
                                listener.cachedValueFound
                            )
                        }

                        is CloseableStaticBitmap -> {
                            StaticBitmapSource(
                                url,
                                result.clone() as CloseableReference<CloseableStaticBitmap>,
                                listener.cachedValueFound
                            )
                        }

                        else -> null
                    }
                    // For any other image type, neither callback is called, but the result is
                    // still closed and the entry removed.
                    if (animatedImage != null) {
                        onSuccess(animatedImage)
                        // The report runs after onSuccess and reads its size and frame count from
                        // the wrapper.
                        BridgeRegistry.getSystemBridge().reportImageMonitor(
                            ImageReportInfoReq(
                                url,
                                animatedImage.width.toLong(),
                                animatedImage.height.toLong(),
                                animatedImage.frameCount.toLong(),
                            ), null
                        )
                    }
                    CloseableReference.closeSafely(result)
                    pendingRequests.remove(url)
                    dataSource.close()
                }
            }, com.facebook.common.executors.UiThreadImmediateExecutorService.getInstance()
        )
    }

    override fun cancelLoad(url: String) {
        // remove returns null for an unknown or already finished URL, which makes this call do
        // nothing. Closing the data source cancels a fetch that is still running.
        pendingRequests.remove(url)?.close()
    }
}

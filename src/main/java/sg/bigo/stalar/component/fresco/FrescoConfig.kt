/*
 * Builds one Fresco image pipeline configuration, lazily, the first time getConfig is called. The
 * configuration sends network fetches through NetworkFetcherProxy, sets memory and disk cache
 * limits, and turns on downsampling. Outside release builds, setupLogging also routes Fresco's
 * logging to SLog through FrescoLogger. configureCaches runs inside a try, so if it throws
 * partway, the failure is logged and the builder keeps only the settings applied before the throw.
 * Memory cache limits come from the heap limit, which is read once when the object initializes.
 */
package sg.bigo.stalar.component.fresco

import android.os.Build
import com.facebook.cache.disk.DiskCacheConfig
import com.facebook.common.internal.ImmutableSet
import com.facebook.common.internal.Supplier
import com.facebook.common.logging.FLog
import com.facebook.common.logging.LoggingDelegate
import com.facebook.imagepipeline.cache.MemoryCacheParams
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.decoder.SimpleProgressiveJpegConfig
import com.facebook.imagepipeline.listener.RequestListener
import sg.bigo.common.AppContext
import sg.bigo.stalar.isReleaseBuild
import sg.bigo.stalar.util.SLog

object FrescoConfig {
    /**
     * Example: a 268435456-byte heap gives a main cache of 33554432 bytes (one eighth) and
     * 16777216 bytes (one sixteenth) for smallMemoryCacheSize.
     */
    private val maxMemory = Runtime.getRuntime().maxMemory().toInt()
    private val mainMemoryCacheSize = maxMemory / 8
    private val smallMemoryCacheSize = maxMemory / 16

    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls still build a single
     * config.
     */
    private val imagePipelineConfig: ImagePipelineConfig by lazy {
        val builder = ImagePipelineConfig.newBuilder(AppContext.getContext())
        builder.setNetworkFetcher(NetworkFetcherProxy())
        try {
            configureCaches(builder)
        } catch (e: Exception) {
            // One cause is a null externalCacheDir hitting the !! in configureCaches; the
            // resulting exception is caught here and logged instead of aborting the build.
            SLog.assertLog("FrescoConfig", "configure caches failed. exception message = [${e.message}]")
        }
        builder.setDownsampleEnabled(true)
        setupLogging(builder)
        builder.setMemoryTrimmableRegistry(null)
        builder.build()
    }

    private fun setupLogging(builder: ImagePipelineConfig.Builder) {
        if (!isReleaseBuild) {
            // Only non-release builds get an explicit, empty request listener set.
            builder.setRequestListeners(ImmutableSet.of<RequestListener>())
            FLog.setLoggingDelegate(FrescoLogger())
        }
    }

    /**
     * Forwards Fresco log calls to SLog with a "fresco-" tag prefix; info, wtf, log and
     * warn-with-throwable calls all go to assertLog.
     */
    class FrescoLogger : LoggingDelegate {
        override fun i(tag: String, message: String) {
            SLog.assertLog("fresco-$tag", message)
        }

        override fun v(tag: String, message: String) {
            SLog.verbose("fresco-$tag", message)
        }

        override fun e(tag: String, message: String) {
            SLog.error("fresco-$tag", message)
        }

        override fun w(tag: String, message: String, throwable: Throwable) {
            SLog.assertLog("fresco-$tag", message, throwable)
        }

        override fun e(tag: String, message: String, throwable: Throwable) {
            SLog.error("fresco-$tag", message, throwable)
        }

        override fun wtf(tag: String, message: String) {
            SLog.assertLog("fresco-$tag", message)
        }

        override fun d(tag: String, message: String) {
            SLog.debug("fresco-$tag", message)
        }

        override fun w(tag: String, message: String) {
            SLog.warn("fresco-$tag", message)
        }

        override fun wtf(tag: String, message: String, throwable: Throwable) {
            SLog.assertLog("fresco-$tag", message, throwable)
        }

        /**
         * The levels follow Android Log, so only INFO (4) and above count as loggable, and
         * setMinimumLoggingLevel cannot change that.
         */
        override fun isLoggable(level: Int): Boolean {
            return level >= 4
        }

        override fun setMinimumLoggingLevel(level: Int) = Unit

        override fun getMinimumLoggingLevel() = 4

        /**
         * Verbose and debug calls with a throwable append only its toString to the message, not a
         * stack trace.
         */
        override fun v(tag: String, message: String, throwable: Throwable) = SLog.verbose("fresco-$tag", "$message $throwable")

        override fun d(tag: String, message: String, throwable: Throwable) = SLog.debug("fresco-$tag", "$message $throwable")

        override fun i(tag: String, message: String, throwable: Throwable) = SLog.assertLog("fresco-$tag", message, throwable)

        override fun log(priority: Int, tag: String, message: String) = SLog.assertLog("fresco-$tag", message)
    }

    private fun configureCaches(builder: ImagePipelineConfig.Builder) {

        // In constructor order: max cache bytes (heap/8), max entries (unbounded on Lollipop and
        // later, otherwise 300), eviction queue bytes (heap/16), eviction queue entries, and max
        // entry size (both unbounded).
        val poolParams = MemoryCacheParams(mainMemoryCacheSize, if (isLollipopOrAbove()) Int.MAX_VALUE else 300, smallMemoryCacheSize, Int.MAX_VALUE, Int.MAX_VALUE)
        builder.setBitmapMemoryCacheParamsSupplier(PoolParamsSupplier(poolParams))

        // The main disk cache is capped at 4 MB and the small-image cache at 1 MB, both under the
        // external cache directory.
        builder.setMainDiskCacheConfig(DiskCacheConfig.newBuilder(AppContext.getContext())
                .setBaseDirectoryPath(AppContext.getContext().externalCacheDir!!)
                .setBaseDirectoryName("fresco_cache")
                .setMaxCacheSize(4194304L).build())

        builder.setSmallImageDiskCacheConfig(DiskCacheConfig.newBuilder(AppContext.getContext())
                .setBaseDirectoryPath(AppContext.getContext().externalCacheDir!!)
                .setBaseDirectoryName("fresco_cache_small")
                .setMaxCacheSize(1048576L).build())

        builder.setProgressiveJpegConfig(SimpleProgressiveJpegConfig())
    }

    private fun isLollipopOrAbove() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP


    /**
     * Returns the same params instance on every get, so the bitmap cache limits stay fixed after
     * the config is built.
     */
    private class PoolParamsSupplier(private val params: MemoryCacheParams) : Supplier<MemoryCacheParams> {

        override fun get(): MemoryCacheParams {
            return params
        }
    }

    fun getConfig(): ImagePipelineConfig = imagePipelineConfig
}

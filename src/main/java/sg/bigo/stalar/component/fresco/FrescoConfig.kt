package sg.bigo.stalar.component.fresco

import android.os.Build
import com.facebook.common.internal.c_2
import com.facebook.common.internal.d
import com.facebook.common.u.x_2
import com.facebook.imagepipeline.x.b_2
import com.facebook.imagepipeline.y.k
import sg.bigo.common.AppContext
import sg.bigo.stalar.isReleaseBuild
import sg.bigo.stalar.util.SLog

object FrescoConfig {
    private val maxMemory = Runtime.getRuntime().maxMemory().toInt()
    private val mainMemoryCacheSize = maxMemory / 8
    private val smallMemoryCacheSize = maxMemory / 16

    private val imagePipelineConfig: b_2 by lazy {
        val builder = b_2.y(AppContext.getContext())
        builder.z(NetworkFetcherProxy())
        try {
            configureCaches(builder)
        } catch (e: Exception) {
            SLog.assertLog("FrescoConfig", "configure caches failed. exception message = [${e.message}]")
        }
        builder.z(true)
        setupLogging(builder)
        builder.z(null as com.facebook.common.memory.x_2?)
        builder.z()
    }

    private fun setupLogging(builder: b_2.v_2) {
        if (!isReleaseBuild) {
            builder.z(c_2.z<com.facebook.imagepipeline.a.w_2>())
            com.facebook.common.u.z.z(FrescoLogger())
        }
    }

    class FrescoLogger : x_2 {
        override fun u(tag: String?, message: String?) {
            SLog.assertLog("fresco-$tag", message)
        }

        override fun v(tag: String?, message: String?) {
            SLog.verbose("fresco-$tag", message)
        }

        override fun w(tag: String?, message: String?) {
            SLog.error("fresco-$tag", message)
        }

        override fun x(tag: String?, message: String?, throwable: Throwable?) {
            SLog.assertLog("fresco-$tag", message, throwable)
        }

        override fun y(tag: String?, message: String?, throwable: Throwable?) {
            SLog.error("fresco-$tag", message, throwable)
        }

        override fun z(tag: String?, message: String?) {
            SLog.assertLog("fresco-$tag", message)
        }

        override fun x(tag: String?, message: String?) {
            SLog.debug("fresco-$tag", message)
        }

        override fun y(tag: String?, message: String?) {
            SLog.warn("fresco-$tag", message)
        }

        override fun z(tag: String?, message: String?, throwable: Throwable?) {
            SLog.assertLog("fresco-$tag", message, throwable)
        }

        override fun z(level: Int): Boolean {
            return level >= 4
        }
    }

    private fun configureCaches(builder: b_2.v_2) {

        val poolParams = k(mainMemoryCacheSize, if (isLollipopOrAbove()) Int.MAX_VALUE else 300, smallMemoryCacheSize, Int.MAX_VALUE, Int.MAX_VALUE)
        builder.z(PoolParamsSupplier(poolParams))

        builder.z(com.facebook.cache.disk.y.z(AppContext.getContext())
                .z(AppContext.getContext().externalCacheDir)
                .z("fresco_cache")
                .z(4194304L).z())

        builder.y(com.facebook.cache.disk.y.z(AppContext.getContext())
                .z(AppContext.getContext().externalCacheDir)
                .z("fresco_cache_small")
                .z(1048576L).z())

        builder.z(com.facebook.imagepipeline.decoder.b_2())
    }

    private fun isLollipopOrAbove() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP


    private class PoolParamsSupplier(private val params: k) : d<k> {

        override fun get(): k {
            return params
        }
    }

    fun getConfig(): b_2 = imagePipelineConfig
}

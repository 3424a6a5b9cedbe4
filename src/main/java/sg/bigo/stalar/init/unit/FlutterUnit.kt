/*
 * Sets up the Flutter side of the app. TerraRouter gets APM, container, HTTP and emulator options,
 * then the bridge and four native routes are registered. FastImageV2Plugin gets an image loader
 * and a CacheStore that answers "is this URL cached?" from Fresco's memory caches, then disk, and
 * FlutterBoost starts the initial Flutter engine last. The nested Route classes turn a route path
 * into an Intent for a native activity. The companion's getBoolean helpers read loosely typed
 * flags from route arguments.
 */
package sg.bigo.stalar.init.unit

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.os.bundleOf
import com.facebook.cache.common.CacheKey
import com.facebook.common.internal.Predicate
import com.facebook.datasource.BaseDataSubscriber
import com.facebook.datasource.DataSource
import com.facebook.drawee.backends.pipeline.Fresco
import com.idlefish.flutterboost.FlutterBoost
import java.io.Serializable
import java.util.concurrent.Executors
import okhttp3.OkHttpClient
import org.json.JSONObject
import sg.bigo.fast_image_v2.BitmapConfig
import sg.bigo.fast_image_v2.CacheStore
import sg.bigo.fast_image_v2.FastImageV2Plugin
import sg.bigo.mobile.android.flutter.terra.EmulatorChecker
import sg.bigo.mobile.android.flutter.terra.Route
import sg.bigo.mobile.android.flutter.terra.TerraOptions
import sg.bigo.mobile.android.flutter.terra.TerraRouter
import sg.bigo.mobile.android.flutter.terra.adapter.TerraHttpProfile
import sg.bigo.mobile.android.flutter.terra.module.apm.DefaultApmConfig
import sg.bigo.mobile.android.flutter.terra.module.httpConfig
import sg.bigo.mobile.android.flutter.terra.setDefaultContainer
import sg.bigo.sdk.antisdk.AntiSdkClient
import sg.bigo.stalar.FlutterNewActivity
import sg.bigo.stalar.RouteDebugActivity
import sg.bigo.stalar.RouteTest2Activity
import sg.bigo.stalar.RouteTestActivity
import sg.bigo.stalar.app.AppInfo
import sg.bigo.stalar.bridge.BridgeRegistry
import sg.bigo.stalar.http.httpClient
import sg.bigo.stalar.init.unit.image.FastImageLoader
import sg.bigo.stalar.router.NativeRouter
import sg.bigo.stalar.web.WebViewActivity

class FlutterUnit(appInfo: AppInfo) : BaseInitUnit(appInfo) {

    /**
     * Each path is paired with the Route subclass that builds its Intent; WebPageRoute is the only
     * one that uses the route arguments.
     */
    private fun registerRoutes() {
        NativeRouter.instance.run {
            pushRouteItem(RouteDebugRoute("native://page/test/route_debug"))
            pushRouteItem(RouteTestRoute("native://page/test/route_test1"))
            pushRouteItem(RouteTest2Route("native://page/test/route_test2"))
            pushRouteItem(WebPageRoute("native://page/web_page"))
        }
    }

    private fun initBridge() {
        BridgeRegistry.init()
    }

    override fun getStage(): Int {
        return 0
    }

    override fun runInit() {
        val start = System.currentTimeMillis()
        logDebug("FlutterUnit start init")
        // The run block's last expression, build(appInfo.application), is what TerraRouter.init
        // receives; the setters before it only configure the builder.
        TerraRouter.init(TerraOptions.Builder().run {
            setConfig(DefaultApmConfig())
            setDefaultContainer(FlutterNewActivity::class.java)
            httpConfig(HttpConfigProvider())
            setEmulatorChecker(object : EmulatorChecker {
                // Recomputed on every read, so each check asks AntiSdkClient again and logs the
                // answer.
                override val isEmulator: Boolean
                    get() {
                        val isEmulator = AntiSdkClient.getInstance().isEnabled()
                        logDebug("checkEmulator ret: $isEmulator")
                        return isEmulator
                    }
            }); build(appInfo.application)
        })
        // Bridge setup and route registration run only after TerraRouter.init has returned.
        initBridge()
        registerRoutes()

        //Fresco
        val executor = Executors.newFixedThreadPool(6)
        // One six-thread pool both runs the disk-cache lookups and delivers their subscriber
        // callbacks.
        // The image loader and cache lookups for FastImageV2Plugin's texture images.
        FastImageV2Plugin.setWidgetConfig(
            BitmapConfig.Builder().apply { setBitmapProvider(FastImageLoader()) }.build(),
            object : CacheStore {
                // The answer comes through the callback. A bitmap or encoded memory-cache hit
                // calls back at once on the caller's thread. A miss submits a disk lookup to the
                // pool, and the callback fires later on a pool thread. A URL already in the bitmap
                // cache yields cache(true) without checking the encoded cache.
                override fun checkExists(url: String, cache: (Boolean) -> Unit) {
                    val uri = Uri.parse(url)
                    // The predicate matches every cache key that contains this URI, so any cached
                    // variant of the image counts as a hit.
                    val match = createUriMatcher(uri)
                    val fresco = Fresco.getImagePipelineFactory()
                    when {
                        fresco.bitmapMemoryCache.contains(match) -> cache.invoke(true)
                        fresco.encodedMemoryCache.contains(match) -> cache.invoke(true)
                        else -> {
                            executor.submit(Runnable {
                                // The URL is parsed again here; the disk lookup is keyed by the
                                // URI rather than by the predicate.
                                val dataSource = fresco.imagePipeline.isInDiskCache(Uri.parse(url))
                                dataSource.subscribe(
                                    object : BaseDataSubscriber<Boolean>() {
                                        override fun onNewResultImpl(dataSource: DataSource<Boolean>) {
                                            // Without a result the image is reported as not
                                            // cached.
                                            if (!dataSource.hasResult()) {
                                                cache.invoke(false)
                                                return
                                            }
                                            val result = dataSource.result as Boolean
                                            cache.invoke(result)
                                        }

                                        // A failed disk lookup is reported as not cached, the same
                                        // as an empty result.
                                        override fun onFailureImpl(dataSource: DataSource<Boolean>) {
                                            cache.invoke(false)
                                        }
                                    }
                                    , executor
                                )
                            })
                        }
                    }
                }

                // Sizes in bytes of Fresco's bitmap and encoded memory caches.
                override val bitmapCacheSize: Int
                    get() = Fresco.getImagePipelineFactory().bitmapCountingMemoryCache.sizeInBytes

                // Reads the live size on each access rather than a value captured during setup.
                override val encodedCacheSize: Int
                    get() = Fresco.getImagePipelineFactory().encodedCountingMemoryCache.sizeInBytes

            })

        // Runs after the router, routes and image plugin are configured in this method.
        FlutterBoost.instance().doInitialFlutter()

        logDebug("FlutterUnit init finish:${System.currentTimeMillis() - start}")
    }

    override fun getPriority(): Int {
        return 1
    }

    /**
     * Wraps CacheKey.containsUri so the memory caches can be searched by URI instead of by exact
     * key.
     */
    private fun createUriMatcher(uri: Uri): Predicate<CacheKey> {
        return object : Predicate<CacheKey> {
            override fun apply(key: CacheKey): Boolean {
                return key.containsUri(uri)
            }
        }
    }


    /**
     * Ignores args; the Intent only names the target activity.
     */
    class RouteTestRoute(p: String) : Route(p) {
        override fun buildIntent(context: Context, args: Serializable?)
                = Intent(context, RouteTestActivity::class.java)
    }

    class RouteTest2Route(p: String) : Route(p) {
        override fun buildIntent(context: Context, args: Serializable?)
                = Intent(context, RouteTest2Activity::class.java)
    }

    /**
     * Map arguments become extras. extra_url is args["url"] when it is a String and empty
     * otherwise, and share and showTitle go through getBoolean with a null default. For example,
     * url "page" and share "1" with no showTitle give extra_url "page", share true and showTitle
     * null. Arguments that are not a Map add no extras.
     */
    class WebPageRoute(p: String) : Route(p) {
        override fun buildIntent(context: Context, args: Serializable?): Intent {
            return Intent(context, WebViewActivity::class.java).apply {
                val params = when (args) {
                    is Map<*, *> -> (args["url"] as? String).let { link ->
                        bundleOf(
                            "extra_url" to (link ?: ""),
                            "share" to getBoolean(args, "share", null),
                            "showTitle" to getBoolean(args, "showTitle", null),
                        )
                    }
                    else -> null
                }

                // Only a non-null bundle is copied into the Intent.
                params?.let { putExtras(it) }
            }
        }
    }

    class RouteDebugRoute(p: String) : Route(p) {
        override fun buildIntent(context: Context, args: Serializable?) =
            Intent(context, RouteDebugActivity::class.java)
    }

    /**
     * Each call returns a new, empty client map together with the shared httpClient.
     */
    class HttpConfigProvider : TerraHttpProfile {
        /**
         * No per-type clients are offered, so only the client property below supplies an
         * OkHttpClient.
         */
        override fun getClientsByType(): Map<String, OkHttpClient> {
            return HashMap()
        }

        override val client: OkHttpClient
            get() = httpClient
    }

    companion object {

        /**
         * JSONObject.opt returns null for a missing key, which then falls back to the default.
         */
        fun getBoolean(jsonObject: JSONObject, key: String, default: Boolean?): Boolean? {
            return getBooleanImpl(jsonObject.opt(key), default)
        }

        fun getBoolean(map: Map<*, *>, key: String, default: Boolean?): Boolean? {
            return getBooleanImpl(map[key], default)
        }

        /**
         * Null returns the default and a Boolean is returned unchanged. A String gives true for
         * "true" in any case or "1", and false for "false" in any case or "0". Anything else, such
         * as "yes", "2" or an Int 1, returns the default.
         */
        private fun getBooleanImpl(value: Any?, default: Boolean?): Boolean? {
            value ?: return default
            if (value is Boolean) {
                return value
            }
            if (value is String) {
                if ("true".equals(value, true) || "1" == value) return true
                if ("false".equals(value, true) || "0" == value) return false
            }
            return default
        }
    }
}

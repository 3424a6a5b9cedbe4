/*
 * Bridges a Flutter engine to a native texture manager. Calls from Dart on a method channel are
 * dispatched by method name to the TextureManager created in onAttachedToEngine. The manager
 * reports progress back through the TextureEventListener methods at the end of the file, which
 * forward each report to Dart as a map or an error on the event channel. The bitmap provider and
 * cache store are static, and are set by the host app through setWidgetConfig. Until that happens,
 * acquire_texture_id answers false and get_memory reports 0.
 */
package sg.bigo.fast_image_v2

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.renderer.FlutterUiDisplayListener
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.StandardMethodCodec
import io.flutter.view.TextureRegistry
import sg.bigo.fast_image_v2.ThreadUtils.runOnMain

class FastImageV2Plugin : FlutterPlugin,
    MethodCallHandler,
    EventChannel.StreamHandler,
    TextureEventListener, FlutterUiDisplayListener {

    companion object {
        /**
         * Static, so each engine attach overwrites the registry that every plugin instance shares.
         */
        private var textureRegistry: TextureRegistry? = null;

        /**
         * 开放给宿主APP 配置相关参数，需要注意的是，图片请求和Cache对外是强绑定的
         */
        fun setWidgetConfig(config: BitmapConfig, callback: CacheStore) {
            // Both targets are static fields, so one call configures every plugin instance.
            imageLoad = config.bitmapProvider;
            memoryStats = callback;
        }

        /**
         * Public and mutable, so these can also be replaced directly without going through
         * setWidgetConfig.
         */
        var imageLoad: BitmapProvider? = null
        var memoryStats: CacheStore? = null;

    }

    /**
     * Set by onListen and cleared by onCancel; while it is null, every listener callback below
     * drops its event silently.
     */
    private var eventSink: EventChannel.EventSink? = null;

    /**
     * Null until onAttachedToEngine runs; method calls use safe calls on it, so before attach they
     * still reply but touch no textures.
     */
    private var textureManager: TextureManager? = null;


    /**
     * APP 到前后台切换的事件
     */
    override fun onFlutterUiDisplayed() {
    }

    override fun onFlutterUiNoLongerDisplayed() {
        // Runs when the engine stops showing Flutter UI, a signal received through the listener
        // registered in onAttachedToEngine.
        textureManager?.releasePendingEntries();
    }

    /**
     * FlutterPlugin implementation
     */
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding) {
        // Both channels share this codec so that TextureKey values can be decoded from call
        // arguments and encoded inside event maps.
        val codec = StandardMethodCodec(TextureKeyCodec.getInstance())
        val channel =
            MethodChannel(flutterPluginBinding.binaryMessenger, "external_texture_image", codec)
        val event = EventChannel(
            flutterPluginBinding.binaryMessenger,
            "external_texture_image_event", codec
        )
        channel.setMethodCallHandler(this);
        event.setStreamHandler(this);
        // Must be assigned before the manager is built, because the !! below would throw on null.
        textureRegistry = flutterPluginBinding.textureRegistry;

        // The plugin passes itself as the listener, so texture events come back through the
        // TextureEventListener overrides.
        textureManager = TextureManager(
            textureRegistry!!,
            this,
            FlutterAssetUrlResolver(flutterPluginBinding.flutterAssets)
        );

        flutterPluginBinding.flutterEngine.renderer.addIsDisplayingFlutterUiListener(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
    }

    /**
     * EventChannel StreamHandler Implementation
     */

    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        eventSink = events;
    }

    override fun onCancel(arguments: Any?) {
        eventSink = null;
    }

    private fun handleKeyedCall(
        call: MethodCall,
        result: MethodChannel.Result,
        f: (key: TextureKey) -> Unit,
    ) {
        // When "key" is absent, the call gets an error reply and the supplied callback never runs,
        // so every keyed branch only has to reply on success.
        val key = call.argument<TextureKey>("key");
        if (key != null) {
            f(key);
        } else {
            result.error("task key is null", "task key is null", null);
        }
    }

    /**
     * MethodChannel MethodCallHandler Implementation
     */
    override fun onMethodCall(call: MethodCall, result: Result) {
        if (call.method == null) {
            // A call with no method name is answered the same way as an unknown one.
            result.notImplemented();
        } else {
            when (call.method) {
                //申请纹理
                "acquire_texture_id" -> handleKeyedCall(call, result) { key ->
                    textureManager?.acquireTexture(key)
                    // The reply tells whether the cache store already holds the URL; it is sent
                    // from the lookup's callback through runOnMain, so result.success is called on
                    // the main thread.
                    if (memoryStats == null) {
                        result.success(false)
                    } else {
                        memoryStats!!.checkExists(key.url) { isContain ->
                            runOnMain { result.success(isContain) }
                        }
                    }
                }

                //二次获取纹理
                "reload_texture" -> handleKeyedCall(call, result) { key ->
                    textureManager?.resumeNode(key)
                    result.success(null);
                }

                "get_memory" -> {
                    val map = HashMap<String, Any>();
                    // The two cache sizes are added, and a missing store counts as 0; for example,
                    // 3000 and 500 give a cache_size of 3500.
                    map["cache_size"] = (memoryStats?.bitmapCacheSize ?: 0) + (memoryStats?.encodedCacheSize
                        ?: 0);
                    result.success(map);
                }

                "dispose_texture" -> handleKeyedCall(call, result) { key ->
                    textureManager?.disposeTexture(key)
                    result.success(null);
                }

                "app_lifecycle_state" -> {
                    val state = call.argument<String>("lifecycle_state");
                    // A missing state is ignored, but the call is still answered with success.
                    if (state != null) {
                        textureManager?.onLifecycleStateChanged(state);
                    }
                    result.success(null);
                }
                "controller_action" -> handleKeyedCall(call, result) { key ->
                    val action =
                        call.argument<Int>("controller_action");
                    // Without an action the node status is left unchanged, yet the call still
                    // succeeds.
                    if (action != null) {
                        textureManager?.setNodeStatus(key, action)
                    }
                    result.success(null);
                }
                else -> result.notImplemented()
            }
        }
    }


    /**
     * TextureEventListener implementation
     */

    override fun onTextureIdAcquired(key: TextureKey, textureId: Long) {
        // Success events share one shape: msg_type, key and, when there is data, a params map.
        eventSink?.success(mapOf(
            "msg_type" to "texture_id_acquired",
            "key" to key,
            "params" to mapOf("texture_id" to textureId)
        ));
    }

    override fun onTextureBitmapGet(
        key: TextureKey,
        width: Int,
        height: Int,
        isStaticBitmap: Boolean,
        isCache: Boolean,
    ) {
        eventSink?.success(mapOf(
            "msg_type" to "texture_bitmap_get",
            "key" to key,
            "params" to mapOf("w" to width, "h" to height, "is_static_bitmap" to isStaticBitmap,
                "is_cache" to isCache)
        ));
    }

    override fun onTextureDraw(key: TextureKey, duration: Long) {
        eventSink?.success(mapOf(
            "msg_type" to "texture_draw",
            "key" to key,
            "params" to mapOf("duration" to duration)
        ));
    }

    override fun onControllerFinish(key: TextureKey) {
        eventSink?.success(mapOf(
            "msg_type" to "controller_finish",
            "key" to key
        ));
    }

    override fun onControllerStart(key: TextureKey) {
        eventSink?.success(mapOf(
            "msg_type" to "controller_start",
            "key" to key
        ));
    }

    override fun onTextureIdAcquiredError(key: TextureKey) {
        // Failures go through the sink's error path, with the code as the error code and the key
        // in the details, so Dart sees them on the stream's error side.
        eventSink?.error("texture_id_acquired_error", null, mapOf("key" to key));
    }

    override fun onControllerPlayToEnd(key: TextureKey) {
        eventSink?.success(mapOf(
            "msg_type" to "controller_play_to_end",
            "key" to key
        ));
    }

    override fun onBitmapGetError(key: TextureKey, message: String?, throwable: Throwable?) {
        // When there is no throwable, or it has no message, the detail carries an empty string
        // instead of null.
        eventSink?.error(
            "bitmap_get_error", message,
            mapOf("key" to key, "throwable" to (throwable?.message ?: ""))
        );
    }

    override fun onBitmapDrawError(key: TextureKey) {
        eventSink?.error("bitmap_draw_error", null, mapOf("key" to key));
    }

}

/*
 * Keeps one texture node per key for Flutter external textures. acquireTexture puts a placeholder
 * node in the map and asks TextureAcquirer for an id; its callback swaps in a real node backed by
 * a new SurfaceTexture and starts its fetch-and-render. The manager passes itself to each node as
 * bitmap provider, player callback and lifecycle listener, and forwards those events to the
 * TextureEventListener. All access to the node map is guarded by synchronized(this). Disposal
 * removes the node and queues its surface entry weakly until releasePendingEntries releases the
 * entries still reachable.
 */
package sg.bigo.fast_image_v2

import app.log.LogFacade
import io.flutter.view.TextureRegistry
import java.lang.ref.WeakReference

private const val TAG = "flutter_ext_texture"

/**
 * 纹理管理器。
 */
internal class TextureManager(
    textureRegistry: TextureRegistry,
    private val listener: TextureEventListener,
    private val flutterUrlConverter: UrlResolver
) : BitmapProvider, PlayerCallback, LifecycleListener {

    /**
     * The callback runs under the manager's lock and re-checks the map, because the key may have
     * been disposed, or already given a real node, between the request and this call.
     */
    private val textureAcquirer = TextureAcquirer(
        textureRegistry = textureRegistry,
        onTextureIdAcquired = { key, registry ->
            synchronized(this) {
                // 双重检查：避免重复申请
                if (!nodes.containsKey(key)) {
                    // 已销毁无需处理
                    LogFacade.info(TAG, "already disposed, no need to gen new texture id, key = $key")
                    return@synchronized
                }
                // The non-null assertion holds because containsKey was checked under the same
                // lock; the node is either the placeholder from acquireTexture or a real node.
                val node = nodes[key]!!
                if (!node.isDefaultNode) {
                    // 已经申请到纹理 ID，直接分发当前状态
                    LogFacade.error(TAG, "$key already have one in id map, something may be wrong")
                    dispatchNode(node)
                    return@synchronized
                }
                // 创建 SurfaceTexture
                val textureEntry = registry.createSurfaceTexture()
                // When no surface can be made, the placeholder stays in the map and only
                // onTextureIdAcquiredError is reported.
                if (textureEntry == null) {
                    // 无法创建纹理
                    listener.onTextureIdAcquiredError(key)
                    return@synchronized
                }
                // The entry is tracked in entries until disposeTexture's finish callback removes
                // it.
                entries.add(textureEntry)
                val textureId = textureEntry.id()
                // 创建新 Node
                val newNode = TextureNode(
                    key,
                    textureId,
                    textureEntry,
                    this,
                    this,
                    this,
                    flutterUrlConverter
                )
                // Replacing the placeholder before notifying means a later acquireTexture for this
                // key finds a real node and gets its state replayed.
                nodes[key] = newNode
                // 通知监听器纹理 ID
                listener.onTextureIdAcquired(key, textureId)
                // 启动图片获取和渲染流程
                newNode.startFetchAndRender()
            }
        }
    )

    /** 纹理节点管理（key -> node） */
    private val nodes = mutableMapOf<TextureKey, TextureNode>()

    /** 已创建的纹理条目 */
    private val entries = mutableListOf<TextureRegistry.SurfaceTextureEntry>()

    /** 已销毁节点的纹理条目（弱引用），等待统一释放 */
    private val weakEntries = mutableListOf<WeakReference<TextureRegistry.SurfaceTextureEntry>>()

    /**
     * 将节点当前状态分发给监听器
     */
    private fun dispatchNode(node: TextureNode) {
        // Replays the id and then, by state, the events a new caller would have missed. DRAW sends
        // bitmap-get with isCache true and then draw. BITMAP_GET sends only bitmap-get. INIT sends
        // only the id.
        listener.onTextureIdAcquired(node.key, node.textureId)
        when (node.currentState) {
            TextureState.DRAW -> {
                val info = node.toInfo()
                listener.onTextureBitmapGet(node.key, info.width, info.height, info.isStatic, true)
                listener.onTextureDraw(node.key, info.duration)
            }
            TextureState.BITMAP_GET -> {
                val info = node.toInfo()
                listener.onTextureBitmapGet(node.key, info.width, info.height, info.isStatic, true)
            }
            TextureState.BITMAP_GET_ERROR -> {
                listener.onBitmapGetError(node.key, "nodeExist", null)
            }
            TextureState.DRAW_ERROR -> {
                listener.onBitmapDrawError(node.key)
            }
            TextureState.DISPOSED -> {
                // 不应该出现：节点已销毁但仍在 map 中
                LogFacade.error(TAG, "error, node disposed but still in map, key = ${node.key}")
            }
            TextureState.INIT -> {

            }
            else -> {
                LogFacade.error(TAG, "unknown node state = ${node.currentState}")
            }
        }
    }

    /**
     * 重新启动节点的获取与渲染流程
     */
    fun resumeNode(key: TextureKey) {
        synchronized(this) {
            nodes[key]?.startFetchAndRender()
        }
    }

    /**
     * 申请纹理 ID
     */
    fun acquireTexture(key: TextureKey) {
        synchronized(this) {
            // The first request for a key inserts a placeholder and starts acquisition. Repeated
            // requests never acquire again. They replay the node's state through dispatchNode,
            // even while the placeholder is still waiting for its id.
            if (!nodes.containsKey(key)) {
                // 创建空节点占位
                nodes[key] = TextureNode.create(key)
                textureAcquirer.acquire(key)
            } else {
                dispatchNode(nodes[key]!!)
                LogFacade.info(TAG, "#postTextureIdAcquireTask $key already have one in id map")
            }
        }
    }

    /**
     * 销毁纹理节点
     */
    fun disposeTexture(key: TextureKey) {
        synchronized(this) {
            // The entry is read before the node is removed. It can then be queued for later
            // release and dropped from entries once the node's dispose finishes.
            val toDispose = nodes[key]?.surfaceEntry
            if (toDispose != null) {
                weakEntries.add(WeakReference(toDispose))
            }
            // Cancelling plus removing the node means a late acquisition callback for this key
            // finds no node and returns without creating a surface.
            textureAcquirer.cancel(key)
            nodes.remove(key)?.dispose(
                finish = { toDispose?.let { entries.remove(it) } },
                error = { _, _ -> LogFacade.error(TAG, "onDisposeErr") }
            )
        }
    }

    /**
     * Player events from nodes pass straight to the listener with the same key.
     */
    override fun onControllerPlayToEnd(key: TextureKey) {
        listener.onControllerPlayToEnd(key)
    }

    override fun onControllerStart(key: TextureKey) {
        listener.onControllerStart(key)
    }

    override fun onControllerFinish(key: TextureKey) {
        listener.onControllerFinish(key)
    }

    /**
     * 生命周期变更分发（处理所有 Node）
     */
    fun onLifecycleStateChanged(state: String) {
        synchronized(this) {
            // Only these two Flutter lifecycle strings are mapped. Any other value gives null, and
            // no node is notified.
            val appState = when (state) {
                "AppLifecycleState.resumed" -> FlutterAppLifecycleState.RESUMED
                "AppLifecycleState.paused" -> FlutterAppLifecycleState.PAUSED
                else -> null
            }
            appState?.let { s ->
                nodes.forEach { (_, node) ->
                    node.onAppLifecycleChanged(s)
                }
            }
        }
    }

    /**
     * 向节点传递控制指令
     */
    fun setNodeStatus(key: TextureKey, action: Int) {
        synchronized(this) {
            nodes[key]?.onControlAction(action)
        }
    }

    // ================================================================
    // 回调代理
    // ================================================================

    override fun loadImage(
        url: String,
        onSuccess: (AnimatedImage) -> Unit,
        onError: (String?, Throwable?) -> Unit
    ) {
        // If the plugin has no imageLoad set, onError runs at once with a fixed message and a null
        // throwable.
        FastImageV2Plugin.imageLoad?.loadImage(url, onSuccess, onError)
            ?: onError("bitmapProvider not set", null)
    }

    override fun cancelLoad(url: String) {
        FastImageV2Plugin.imageLoad?.cancelLoad(url)
            ?: LogFacade.error(TAG, "bitmapProvider not set")
    }

    /**
     * Bitmap and draw results from nodes are forwarded unchanged. Only dispatchNode replays them
     * with isCache forced to true.
     */
    override fun onBitmapGet(key: TextureKey, width: Int, height: Int, isStaticBitmap: Boolean, isCache: Boolean) {
        listener.onTextureBitmapGet(key, width, height, isStaticBitmap, isCache)
    }

    override fun onFailure(key: TextureKey, msg: String, error: Throwable?) {
        listener.onBitmapGetError(key, msg, error)
    }

    override fun onTextureDrawError(key: TextureKey) {
        listener.onBitmapDrawError(key)
    }

    override fun onTextureDraw(key: TextureKey, duration: Long) {
        listener.onTextureDraw(key, duration)
    }

    /**
     * 释放待释放的 SurfaceTextureEntry
     */
    fun releasePendingEntries() {
        // Only entries still reachable are released, and entries already collected are skipped.
        // The list is cleared either way.
        val alive = weakEntries.mapNotNull { it.get() }
        alive.forEach { it.release() }
        weakEntries.clear()
    }
}

package sg.bigo.fast_image_v2

import androidx.annotation.UiThread

/**
 * Callbacks for [TexturePlayer]
 */
interface PlayerCallback {

    /**
     * 渲染贴图的过程中产生错误
     *
     * @param key 当前渲染的纹理的标识符
     */
    @UiThread
    fun onTextureDrawError(key: TextureKey)

    /**
     * 数据加载后首次获取了数据的大小
     *
     * 此时 Texture 已经可以按照数据大小进行刷新
     *
     * @param key 当前渲染的纹理的标识符
     * @param width PxSize 的宽度
     * @param height PxSize 的高度
     * @param isStaticBitmap 是否为静态图
     * @param isCache 是否命中缓存
     */
    @UiThread
    fun onBitmapGet(key: TextureKey, width: Int, height: Int, isStaticBitmap: Boolean, isCache: Boolean)

    /**
     * 首帧已经渲染到贴图
     *
     * @param key 当前渲染的纹理的标识符
     * @param duration 动画的时长
     */
    @UiThread
    fun onTextureDraw(key: TextureKey, duration: Long)

    /**
     * 初始化播放器, 加载动画数据或渲染贴图的过程中产生错误
     *
     * @param key 当前渲染的纹理的标识符
     * @param message 错误消息
     * @param cause 错误原因
     */
    @UiThread
    fun onFailure(key: TextureKey, message: String, cause: Throwable?)

}

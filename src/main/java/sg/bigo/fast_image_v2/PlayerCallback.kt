package sg.bigo.fast_image_v2

import androidx.annotation.UiThread

/**
 * Callbacks for [TexturePlayer]
 */
interface PlayerCallback {

    /**
     * 播放器数据已经准备完毕
     *
     * 此时 Texture 已经可以显示并且可以接收帧的更新
     *
     * @param key 当前渲染的纹理的标识符
     */
    @UiThread
    fun onReady(key: TextureKey)

    /**
     * 数据加载后首次获取了数据的大小
     *
     * 此时 Texture 已经可以按照数据大小进行刷新
     *
     * @param key 当前渲染的纹理的标识符
     * @param width PxSize 的宽度
     * @param height PxSize 的高度
     * @param flipped 是否翻转纹理
     * @param transposed 是否将宽度与高度互换
     */
    @UiThread
    fun onSizeChanged(key: TextureKey, width: Int, height: Int, flipped: Boolean, transposed: Boolean)

    /**
     * 当播放的动画改变时,返回当前播放的位置
     *
     * @param key 当前渲染的纹理的标识符
     * @param position 更新后的位置
     */
    @UiThread
    fun onPositionChanged(key: TextureKey, position: Long)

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

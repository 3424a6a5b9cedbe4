package sg.bigo.fast_image_v2

import androidx.annotation.UiThread

/**
 * 贴图渲染回调
 * [全部回调方法都在UI线程]
 */
interface RenderListener {

    /**
     * 每一帧的回调
     * [全部回调方法都在UI线程]
     *
     * @param flipped 是否翻转
     * @param currentFrame Pipe中当前帧度
     * @param frameCount Pipe中有多少帧
     * @param loops 循环进度
     * @param duration Pipe 中的 duration
     */
    @UiThread
    fun onFrame(flipped:Boolean, currentFrame: Int, frameCount: Int, loops:Int, duration: Long)

    /**
     * 动画循环播放类型回调
     *
     * 每次播放到 Pipe 中最后一帧时回调
     */
    @UiThread
    fun onLoop(loop: Int)

    /**
     * 动画开始后首次回调
     */
    @UiThread
    fun onStart()

    /**
     * something error
     *
     * @param errCode RenderErrCode
     * @param cause 错误原因
     */
    @UiThread
    fun onError(currentFrame:Int, frameCount:Int, errCode: TextureRenderErrCode, cause: String?)


    /**
     * 当动画播放结束后回调
     */
    @UiThread
    fun onFinish()

    /**
     * 当播放器被pause时回调
     */
    @UiThread
    fun onPause()
}

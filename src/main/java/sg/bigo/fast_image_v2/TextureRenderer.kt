package sg.bigo.fast_image_v2

import android.graphics.Bitmap
import androidx.annotation.WorkerThread

/**
 * 贴图渲染器
 */
interface TextureRenderer {

    /**
     * 渲染指定图片到贴图
     */
    @WorkerThread
    fun renderBitmap(bitmap: Bitmap, onSuccess:(() -> Unit)?, onError:((TextureRenderErrCode, String?) -> Unit)?)

    /**
     * 停止队列中的渲染任务,复位渲染器
     */
    @WorkerThread
    fun releaseEntry(onReleased:(() -> Unit)?, onError:((TextureRenderErrCode, String?) -> Unit)?)
}

/*
 * Queues onTextureIdAcquired calls per TextureKey on the main looper, so they run one message at a
 * time; cancel drops a call that is still waiting.
 */
package sg.bigo.fast_image_v2

import android.os.Handler
import android.os.Looper
import io.flutter.view.TextureRegistry

class TextureAcquirer(
    private val textureRegistry: TextureRegistry,
    private val onTextureIdAcquired: (TextureKey, TextureRegistry) -> Unit
) {
    private val taskQueue = TaskQueue<TextureKey, Runnable>(
        Handler(Looper.getMainLooper())
    )

    fun acquire(key: TextureKey) {
        taskQueue.enqueue(key, Runnable {
            onTextureIdAcquired(key, textureRegistry)
        })
    }

    fun cancel(key: TextureKey) {
        taskQueue.cancel(key)
    }
}

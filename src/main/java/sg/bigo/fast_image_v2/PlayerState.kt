package sg.bigo.fast_image_v2

// The plugin's state and code types.

enum class TexturePlayerState { INIT, PLAYING, PAUSED, STOPPING, STOPPED }

enum class PlayMode { SINGLE, REPEAT }

enum class TextureRenderErrCode { BITMAP_GET_ERROR, RENDER_ERROR_OCCUR, ALREADY_DISPOSE, STILL_RENDERING, DISPOSE_ERROR }

enum class FlutterAppLifecycleState { RESUMED, PAUSED }

enum class TextureState { INIT, BITMAP_GET, BITMAP_GET_ERROR, DRAW, DRAW_ERROR, DISPOSED }

enum class ControlAction { START, STOP, PAUSE, RESUME }

/**
 * Only PLAYING counts as running; STOPPING does not.
 */
val TexturePlayerState.isRunningState
    get() = when (this) {
        TexturePlayerState.PLAYING -> true
        else -> false
    }

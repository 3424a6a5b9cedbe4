package sg.bigo.fast_image_v2

/**
 * Only PLAYING counts as running; STOPPING does not.
 */
val TexturePlayerState.isRunningState
    get() = when (this) {
        TexturePlayerState.PLAYING -> true
        else -> false
    }

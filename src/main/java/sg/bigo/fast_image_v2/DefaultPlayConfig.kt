/*
 * Plain PlayConfig whose defaults are zero loops and REPEAT mode.
 */
package sg.bigo.fast_image_v2

class DefaultPlayConfig(
    override val loopCount: Int = 0,
    override val playMode: PlayMode = PlayMode.REPEAT
) : PlayConfig

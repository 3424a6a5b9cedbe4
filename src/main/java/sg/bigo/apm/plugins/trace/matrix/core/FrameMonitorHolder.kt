/*
 * Lazily picks the frame monitor once: the reflection-based one, or FrameMonitorV1 when creating
 * that one throws.
 */
package sg.bigo.apm.plugins.trace.matrix.core

import app.log.Logger

internal object FrameMonitorHolder {

    val instance: FrameMonitorBase by lazy {
        try {
            createFrameMonitorV2()
        } catch (e: Throwable) {
            Logger.error("FrameMonitorHolder", "createFrameMonitorV2 failed: ${e.message}")
            FrameMonitorV1()
        }
    }
}

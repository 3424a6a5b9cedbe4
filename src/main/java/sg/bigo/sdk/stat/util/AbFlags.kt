/*
 * Supplies a copy of the AB flags map from AbConfigManager, behind a lazily computed enable
 * switch. isEnabled sets its flag once, using double-checked initialization under a class lock.
 * getFlags returns a new HashMap, which is empty when the switch is off, when the manager returns
 * null, or when an exception is thrown.
 */
package sg.bigo.sdk.stat.util

import sg.bigo.config.AbConfigManager
import sg.bigo.sdk.stat.log.StatLog

internal object AbFlags {

    private var enabled = false

    private var initialized = false

    fun isEnabled(): Boolean {
        if (!initialized) {
            synchronized(AbFlags::class.java) {
                if (!initialized) {
                    try {
                        enabled = true
                    } catch (e: Throwable) {
                        StatLog.error(e)
                    }
                    initialized = true
                }
            }
        }
        return enabled
    }

    fun getFlags(): HashMap<String, String?> {
        try {
            if (isEnabled()) {
                val abFlags = AbConfigManager.getInstance().getAbFlags()
                if (abFlags != null) {
                    // The result is a copy, so callers can change it without touching the
                    // manager's map.
                    return HashMap(abFlags)
                }
            }
        } catch (e: Exception) {
            // fall back to empty flags
        }
        return HashMap()
    }
}

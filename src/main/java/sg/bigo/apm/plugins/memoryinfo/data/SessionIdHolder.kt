/*
 * Process-wide id set to the uptime in milliseconds when this file's top-level state is first
 * initialized, then reused by every event.
 */
package sg.bigo.apm.plugins.memoryinfo.data

import android.os.SystemClock

val sessionId: String = SystemClock.uptimeMillis().toString()

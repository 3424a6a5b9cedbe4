/*
 * Holds a partial wake lock, plus a Wi-Fi lock when one can be made, for a bounded time. The
 * factory builds the locks, acquires them at once and schedules their release on the main looper
 * after the same timeout. Callers can release sooner through Releasable. A held flag, guarded by
 * the instance monitor, keeps acquire and release paired, so repeated calls do nothing.
 */
package sg.bigo.stalar.util

import android.annotation.SuppressLint
import android.content.Context
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import sg.bigo.common.AppContext

class ResourcePool(
    private val wakeLock: PowerManager.WakeLock,
    private val wifiLock: WifiManager.WifiLock?,
    private val timeoutMs: Long = 60 * 1000,
    private val info: String = ""
) : Releasable {
    /**
     * True between a successful acquire and the next release.
     */
    private var held: Boolean = false

    @Synchronized
    override fun release() {
        if (held) {
            // The timed wake lock may already have expired on its own, and releasing a lock that
            // is not held throws, so it is checked first.
            if (wakeLock.isHeld) {
                wakeLock.release()
            }
            wifiLock?.release()
            held = false
            SLog.warn("SafeWakeLock", "$info -> released : $wakeLock, $wifiLock")
        }
    }

    @SuppressLint("WakelockTimeout")
    @Synchronized
    fun acquire() {
        if (!held) {
            // If the wake lock is already held, nothing is acquired and held stays false.
            if (!wakeLock.isHeld) {
                wakeLock.acquire(timeoutMs)
                wifiLock?.acquire()
                held = true
                SLog.warn("SafeWakeLock", "$info -> acquired : $wakeLock, $wifiLock")
            }
        }
    }

    @Synchronized
    fun releaseAfter(delayMs: Long) {
        if (held) {
            if (wakeLock.isHeld) {
                // The delayed release runs later on the main thread; if release was already
                // called, that run finds held false and does nothing.
                Handler(Looper.getMainLooper()).postDelayed({
                    SLog.warn("SafeWakeLock", "$info -> delay release in ${delayMs}ms : $wakeLock, $wifiLock")
                    this.release()
                }, delayMs)
            }
        }
    }

    companion object Factory {
        /**
         *
         * @param timeoutMs 超时锁释放时间, 默认1min。
         * @return Releasable?
         */
        fun create(timeoutMs: Long = 60_000): Releasable? =
            createLock("sg.bigo.stalar.wakeLock:push", timeoutMs)

        private fun createLock(tag: String, timeoutMs: Long): Releasable? {
            return try {
                val pm = AppContext.getContext().getSystemService(Context.POWER_SERVICE) as? PowerManager
                val wakeLock = pm?.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag)
                val wm = AppContext.getContext().applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
                val wifiLock = wm?.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, tag)

                // Returns null when no PowerManager is available or anything throws; a missing
                // WifiManager only drops the Wi-Fi lock.
                wakeLock?.let { wl ->
                    ResourcePool(
                        wakeLock = wl,
                        wifiLock = wifiLock,
                        timeoutMs = timeoutMs,
                        info = tag
                    ).also {
                        it.acquire()
                        it.releaseAfter(timeoutMs)
                    }
                }
            } catch (e: Exception) {
                SLog.error("SafeWakeLock", "new wake lock exception, tag:$tag, $e")
                null
            }
        }
    }
}

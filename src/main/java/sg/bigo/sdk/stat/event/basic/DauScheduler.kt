/*
 * Decides when to fire the DAU callback and asks the StrategyManager to flush pending data, with
 * the work run from a task handed to the Scheduler. start arms that task and stop runs one last
 * check and flush, then resets everything. Both paths go through checkNeedInvokeDauAction, which
 * updates lastDauTime; that field gates both the callback and start's early return.
 */
package sg.bigo.sdk.stat.event.basic

import java.util.concurrent.ScheduledFuture

import sg.bigo.sdk.stat.Scheduler
import sg.bigo.sdk.stat.StrategyManager
import sg.bigo.sdk.stat.log.StatLog
import sg.bigo.sdk.stat.util.DateUtil

internal class DauScheduler(
    private val mStrategyManager: StrategyManager,
    private val mScheduler: Scheduler,
    private val mDauAction: () -> Unit
) {
    /** 整个Scheduler周期 */
    private val dauInterval = 15 * 60_000L

    /** 缓存检查周期 */
    private val cacheCheckInterval = 60 * 1_000L

    private var lastDauTime = 0L
    private var dauCount = 0
    private var cacheCheckCount = 0
    private var dauTask: ScheduledFuture<*>? = null

    @Volatile
    private var running = false

    private val isDauTaskActive: Boolean
        get() = running && dauTask != null && dauTask?.isDone == false

    fun start() {
        val dauRunning = isDauTaskActive
        // Re-arming is skipped only while the task is live and the last DAU fired under 15 minutes
        // ago on the current day. Otherwise any old task is replaced.
        if (dauRunning && (System.currentTimeMillis() - lastDauTime < dauInterval && DateUtil.isToday(lastDauTime))) {
            StatLog.warn {
                "DauScheduler already running with Dau($dauInterval/$dauCount), CacheCheck($cacheCheckInterval/$cacheCheckCount), last dau time: $lastDauTime"
            }
            return
        }
        // 900000 / 60000 gives 15, so every 15th run of the task body forces a flush.
        val interval = (dauInterval / cacheCheckInterval).toInt()
        StatLog.info {
            "DauScheduler start with Dau interval: ${dauInterval}ms, CacheCheck interval: ${cacheCheckInterval}ms, interval:$interval"
        }
        // cancel(false) lets a run already in progress finish rather than interrupting it.
        dauTask?.cancel(false)
        dauTask = mScheduler.schedule({
            try {
                // Post-increment makes the first run after start forced (0 % 15 == 0); later runs
                // are forced when the count is 15, 30 and so on.
                val forceSend = cacheCheckCount++ % interval == 0
                checkNeedInvokeDauAction(forceSend)
                // 每 interval 次检查强制上报一次，此时不保留缓存
                mStrategyManager.sendPending(if (forceSend) 0 else 100)
            } catch (e: Throwable) {
                // On failure the DAU check still runs, unforced, so the time-based rule keeps
                // applying before the error is logged.
                checkNeedInvokeDauAction()
                StatLog.error(e)
            }
        }, cacheCheckInterval)
        running = true
    }

    fun stop() {
        StatLog.info {
            "DauScheduler stop with Dau($dauInterval/$dauCount), CacheCheck($cacheCheckInterval/$cacheCheckCount), last dau time: $lastDauTime"
        }
        // Fires any due DAU and flushes before the task is cancelled. The resets below make the
        // next start's first run forced, and lastDauTime 0 makes the next check fire.
        checkNeedInvokeDauAction()
        mStrategyManager.sendPending(100)
        dauTask?.cancel(false)
        dauTask = null
        running = false
        dauCount = 0
        cacheCheckCount = 0
        lastDauTime = 0L
    }

    internal fun checkNeedInvokeDauAction(forceSend: Boolean = false) {
        // Example, not forced: last fire 10 minutes ago on the same day does nothing. At 15
        // minutes, or once DateUtil.isToday turns false, the callback runs and lastDauTime moves
        // to now.
        if (forceSend || (lastDauTime <= 0 || (System.currentTimeMillis() - lastDauTime >= dauInterval) || !DateUtil.isToday(lastDauTime))) {
            mDauAction()
            lastDauTime = System.currentTimeMillis()
            StatLog.info { "DauScheduler check should report Dau, last dau time: $lastDauTime, force: $forceSend" }
        }
    }
}

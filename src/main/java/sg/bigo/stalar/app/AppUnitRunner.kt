/*
 * Splits the sorted units into lists by priority and runs them either on the current thread or
 * through AppExecutors. start then blocks until every priority-3 unit has finished or 30 seconds
 * pass. A lock guards the pending queue and the running count, which the caller and the background
 * tasks share; each finished background unit frees its slot and pulls the next pending unit. Two
 * latches, sized in the constructor from the number of priority-3 and priority-2 units, are
 * counted down in executeUnit. The constructor also registers the activity callback that waits on
 * the priority-2 latch, so that callback is in place before start runs.
 */
package sg.bigo.stalar.app

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.SparseArray
import androidx.core.os.TraceCompat
import sg.bigo.core.task.AppExecutors
import sg.bigo.core.task.TaskType
import sg.bigo.stalar.init.unit.BaseInitUnit
import sg.bigo.stalar.util.SLog
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.reflect.KClass

/**
 * 按类型调度初始化单元：
 *      类型 2、3 的单元在后台线程执行，同时运行的数量受 maxConcurrent 限制（stage > 0 的单元不受限制）；
 *      类型 1 的单元在当前线程同步执行；
 *      类型 0 的单元在一个后台任务中依次执行。
 * start() 会等待类型 3 的单元完成，类型 2 的单元在第一个 Activity 回调时等待。
 */
class AppUnitRunner(appInfo: AppInfo,
                    appUnits: List<BaseInitUnit>) {
    companion object {
        private const val TAG = "AppUnitRunner"
    }

    /**
     * Maps each priority to its units, kept in the sorted order they arrived. Only keys 0 to 3 are
     * ever read, so a unit of any other priority is stored but not run by this class.
     */
    private val unitsByType = SparseArray<ArrayList<BaseInitUnit>>()
    /**
     * Keyed by runtime class, so a second unit of the same class replaces the first here.
     */
    private val unitsByClass = HashMap<KClass<out BaseInitUnit>, BaseInitUnit>()
    private val maxConcurrent: Int
    /**
     * Guards pendingUnits and runningCount.
     */
    private val lock: Any = Any()
    /**
     * Holds priority-2 and priority-3 units that found no free slot; they are taken from the head
     * in the order they were added.
     */
    private val pendingUnits: MutableList<BaseInitUnit> = ArrayList()
    private val initLatch: CountDownLatch
    private val deferredLatch: CountDownLatch
    /**
     * Counts background units that have started and not yet finished. startUnitsOfType and
     * launchNextUnit raise it, and the task classes lower it after executeUnit returns.
     */
    private var runningCount = 0

    init {
        // 后台同时运行的单元数上限
        maxConcurrent = AppExecutors.get().coreSize

        // 遍历appUnits，将appUnits赋值到unitsByType内。
        // BaseInitUnit优先级
        var syncCount = 0
        var delayCount = 0
        appUnits.forEach {
            val priority = it.getPriority()
            when (priority) {
                3 -> syncCount++
                2 -> delayCount++
            }
            // get returns null for a priority not seen yet, so a new list is made and put stores
            // it. For a known priority, put stores the same list again.
            var list = unitsByType.get(priority)
            if (list == null) {
                list = ArrayList()
            }
            list.add(it)
            unitsByType.put(priority, list)

            // BaseInitUnit的映射
            unitsByClass.put(it::class, it)
        }

        // CountDownLatch：实现一个线程在完成另外一组正在其他线程中执行的操作完成之后再运行。
        initLatch = CountDownLatch(syncCount)
        // For example, three priority-3 units and two priority-2 units give initLatch a count of 3
        // and deferredLatch a count of 2. With no units of a type, the latch starts at 0 and
        // awaiting it returns at once.
        deferredLatch = CountDownLatch(delayCount)

        // Registered during construction, so the hook exists before any unit runs.
        registerStartHook(appInfo.application)
    }

    /**
     * 在当前线程同步执行类型 1 的任务
     */
    private fun runSyncUnits() {
        // These units run on the caller's thread in sorted order and count down neither runner
        // latch.
        unitsByType[1]?.forEach {
            executeUnit(it)
        }
    }

    /**
     * 在一个后台任务中依次执行类型 0 的任务
     */
    private fun startAsyncUnits() {
        // All priority-0 units share one background task and run one after another, outside the
        // concurrency limit and without changing runningCount.
        unitsByType[0]
            ?.let { AppExecutors.get().execute(TaskType.BACKGROUND, BackgroundTask(it)) }
    }

    /**
     * 执行下一个任务
     */
    private fun runNextPending() {

        // 是否可以执行新的任务，可以则执行
        launchNextUnit()

        // The launchNextUnit call above may first move the head of the queue to the background if
        // a slot is free. The unit removed here then runs on the current thread without raising
        // runningCount, and no launchNextUnit follows it, so it takes no background slot.
        val pendingUnit: BaseInitUnit? = synchronized(lock) {
            if (pendingUnits.isEmpty()) {
                null
            } else {
                pendingUnits.removeAt(0)
            }
        }

        // 执行任务
        pendingUnit?.let {
            executeUnit(it)
        }
    }

    /**
     * 运行中的任务数未达上限时，在后台运行一个等待中的任务
     */
    private fun launchNextUnit() {
        // A unit is removed and its slot counted in one locked block, so two threads cannot both
        // take the last free slot. The task is queued only after the lock is released.
        val pendingUnit: BaseInitUnit?
        synchronized(lock) {
            if (pendingUnits.isEmpty()) {
                pendingUnit = null
            } else if (runningCount < maxConcurrent) {
                pendingUnit = pendingUnits.removeAt(0)
                runningCount++
            } else {
                pendingUnit = null
            }
        }

        //执行任务
        if (pendingUnit != null) {
            AppExecutors.get().execute(TaskType.BACKGROUND, UnitTask(pendingUnit, this))
        }
    }

    /**
     * 启动逻辑
     */
    fun start() {
        //1. 开始执行类型 2 的任务
        //2. 开始执行类型 3 的任务
        //3. 同步执行类型 1 的任务
        //4. 执行异步任务
        //5. 等待类型 3 的任务完成

        TraceCompat.beginSection("AppUnits-onCreate")
        // Priority-2 and priority-3 units are dispatched first, so they run in the background
        // while the priority-1 units run here.
        startUnitsOfType(2)
        startUnitsOfType(3)

        runSyncUnits()

        // 在当前线程执行一个等待中的任务
        runNextPending()

        // 执行异步任务
        startAsyncUnits()

        // Waits only for priority-3 units. Priority-2 units are waited for later by the activity
        // hook, and priority-0 units are not waited for.
        awaitWithTimeout(initLatch)

        TraceCompat.endSection()
    }

    /**
     * 在后台启动指定类型的任务，超出并发上限的任务先进入等待队列
     */
    private fun startUnitsOfType(type: Int) {
        unitsByType[type]?.forEach {
            var shouldStart = false
            synchronized(lock) {
                // A unit with a stage above 0 always starts, but it still raises runningCount and
                // so uses up slots for the stage-0 units after it. For example, with maxConcurrent
                // 4 and, in sorted order, two stage-1 units followed by three stage-0 units, the
                // count goes 1, 2, 3, 4 and the fifth unit is queued.
                if (it.getStage() > 0 || runningCount < maxConcurrent) {
                    runningCount++
                    shouldStart = true
                }
            }

            if (shouldStart) {
                AppExecutors.get().execute(TaskType.BACKGROUND, RunUnitTask(this, it))
            } else {
                synchronized(lock) {
                    pendingUnits.add(it)
                }
                // A slot may have freed since the check above, so the queue is tried again right
                // away.
                launchNextUnit()
            }

        }
    }

    /**
     * 运行任务
     */
    private fun executeUnit(unit: BaseInitUnit) {
        val unitPriority = unit.getPriority()
        try {
            TraceCompat.beginSection("AppUnit-onCreate")
            SLog.i(TAG, "run unit $unit")
            unit.runInit()
            TraceCompat.endSection()
        } finally {
            // Counting down in finally means a unit whose runInit throws still releases threads
            // waiting on its latches, while the exception still reaches the caller. Only
            // priority-3 and priority-2 units touch the runner latches.
            unit.initLatch.countDown()
            when (unitPriority) {
                3 -> initLatch.countDown()
                2 -> deferredLatch.countDown()
            }
        }
    }

    /**
     * The first created, started or resumed callback of any activity unregisters the hook, so only
     * that one callback waits. It blocks the thread delivering it for up to 30 seconds, until
     * every priority-2 unit has finished.
     */
    private fun registerStartHook(application: Application) {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            private fun awaitDeferredLatch() {
                application.unregisterActivityLifecycleCallbacks(this)
                awaitWithTimeout(deferredLatch)
            }

            override fun onActivityCreated(activity: Activity, bundle: Bundle?) = awaitDeferredLatch()
            override fun onActivityResumed(activity: Activity) = awaitDeferredLatch()
            override fun onActivityStarted(activity: Activity) = awaitDeferredLatch()

            override fun onActivityDestroyed(activity: Activity) {
            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivitySaveInstanceState(activity: Activity, savedInstanceState: Bundle) {
            }

            override fun onActivityStopped(activity: Activity) {
            }
        })
    }

    private fun awaitWithTimeout(latch: CountDownLatch) {
        try {
            // 10 * 3000 = 30,000 milliseconds, i.e. 30 s. The boolean result is ignored, so
            // callers go on whether or not the count reached zero.
            latch.await(10 * 3000L, TimeUnit.MILLISECONDS)
        } catch (e: Throwable) {
            e.printStackTrace()
            // await clears the interrupt flag when it throws InterruptedException, so the flag is
            // set again here for code further up the thread.
            Thread.currentThread().interrupt()
        }
    }

    /**
     * An inner class, so it can call the enclosing runner's executeUnit. It runs its units in list
     * order on one thread.
     */
    private inner class BackgroundTask(private val units: ArrayList<BaseInitUnit>) : Runnable {
        override fun run() {
            units.forEach { executeUnit(it) }
        }
    }

    /**
     * Queued by launchNextUnit. After the unit runs, it releases its slot under the lock and then
     * calls launchNextUnit so a pending unit can take that slot.
     */
    private class UnitTask(private val unit: BaseInitUnit,
                           private val runner: AppUnitRunner) : Runnable {
        override fun run() {
            runner.executeUnit(unit)
            synchronized(runner.lock) {
                runner.runningCount--
            }
            runner.launchNextUnit()
        }
    }

    /**
     * Queued by startUnitsOfType. Its run does the same steps as UnitTask.
     */
    private class RunUnitTask(private val runner: AppUnitRunner,
                              private val unit: BaseInitUnit) : Runnable {
        override fun run() {
            runner.executeUnit(unit)
            synchronized(runner.lock) {
                runner.runningCount--
            }
            runner.launchNextUnit()
        }
    }
}

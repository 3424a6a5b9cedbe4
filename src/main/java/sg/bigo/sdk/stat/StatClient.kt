/*
 * Connects a session, a send monitor, an optional cache database, a worker scheduler and a
 * strategy manager, then forwards every public report call to one of two lazily built report
 * objects. In the UI process, onResume stops the quit timer and, from INVALID or QUITED, moves to
 * STARTED with a fresh session; onPause starts the quit timer, whose expiry runs handleQuit.
 * Install, login, register, DAU and custom events go through BasicEventReport, which wraps the
 * common report. Everything else goes through CommonEventReport, including the monitor's own data
 * at MAX_PRIORITY.
 */
package sg.bigo.sdk.stat

import android.content.Context
import android.util.SparseArray
import androidx.annotation.IntRange
import sg.bigo.sdk.stat.cache.CacheDatabase
import sg.bigo.sdk.stat.config.Config
import sg.bigo.sdk.stat.event.Event
import sg.bigo.sdk.stat.event.basic.BasicEventReport
import sg.bigo.sdk.stat.event.common.CommonEventReport
import sg.bigo.sdk.stat.log.StatLog
import sg.bigo.sdk.stat.monitor.SendMonitor
import sg.bigo.sdk.stat.packer.DataPacker
import sg.bigo.sdk.stat.sender.SendCallback
import sg.bigo.sdk.stat.util.DualSimInfoUtil

class StatClient(ctx: Context, private val config: Config) {
    /**
     * Uses the application context so this long-lived client and the objects built from it do not
     * hold on to the caller's Activity or Service.
     */
    private val context = ctx.applicationContext

    /**
     * Volatile so a value written by tryStart or handleQuit is visible to getState and
     * appLifeChange callers on other threads.
     */
    @Volatile
    private var state: Int = STATE_INVALID
    private val session = Session()

    // 退出Session的定时器
    private val quitTimer = QuitTimer(Runnable { this.handleQuit() })

    /**
     * The monitor's callback resolves the common report only when it fires, so building the
     * monitor here does not create CommonEventReport during construction.
     */
    private val monitor = SendMonitor(context, config) { data ->
        getCommonEventReport().reportNow("050101040", listOf(data), MAX_PRIORITY)
    }
    /**
     * May be null; init logs whether it was created, and the null is passed on to StrategyManager
     * and CommonEventReport as is.
     */
    private val database: CacheDatabase? = CacheDatabase.create(context, config, monitor)
    /**
     * The thread name combines appKey and processSuffix, so each app key and process pair gets its
     * own worker name.
     */
    private val scheduler: Scheduler = Scheduler(
        "stat_worker_" + config.appKey + "_" + config.processSuffix,
        monitor,
    )
    /**
     * Kotlin runs property initializers top to bottom, so session, monitor and database must be
     * declared above this line to be non-null when passed in.
     */
    private val strategyManager = StrategyManager(context, config, session, monitor, database)

    private val commonReport = lazy {
        CommonEventReport(context, config, session, scheduler, strategyManager, database)
    }
    /**
     * Creating the basic report calls getCommonEventReport, so the first basic report also creates
     * the common report.
     */
    private val basicReport = lazy {
        BasicEventReport(context, config, scheduler, strategyManager, getCommonEventReport())
    }

    init {
        StatLog.setLogger(config.logger)
        StatLog.info { "StatClient init with: $config, database created: ${database != null}" }
        DualSimInfoUtil.init(context, scheduler)
        // StrategyManager's init already applied these configs; replaying them here logs each one.
        // Each update overwrites step and configs, so with several entries the last index wins.
        val configs = config.rollOutConfigs
        if (configs != null) {
            for (i in 0 until configs.size()) {
                strategyManager.updateRollOutConfig(configs.keyAt(i), configs.valueAt(i))
            }
        }
    }

    /**
     * 进程退出
     */
    private fun handleQuit() {
        StatLog.info { "StatClient Quit process:${config.processName}, in state: $state" }
        // Only a started client quits, so a timer firing before any resume, or a second time,
        // returns without touching reports or the session.
        if (state != STATE_STARTED) return
        state = STATE_QUITED
        // Both reports handle pause and stop before session.exit runs.
        getBasicEventReport().handleOnPause()
        getCommonEventReport().onAppStop()
        // session退出
        session.exit()
    }

    /**
     * 页面切换，准备退出 UI进程
     */
    private fun handlePause() {
        // Non-UI processes never call tryStart or start the quit timer, so their state stays
        // STATE_INVALID.
        if (!config.isUIProcess) return
        quitTimer.start()
        getCommonEventReport().onPageEnd()
    }

    /**
     * 页面切换，如果进程切向前台，且未处于开启状态，则启动
     */
    private fun handleResume(page: String?) {
        if (!config.isUIProcess) return
        // Stopping the timer first means a quick pause and resume cancels the pending quit;
        // tryStart then returns false and the same session continues.
        quitTimer.stop()
        // session启动
        val isNewSession = tryStart()
        getBasicEventReport().handleOnResume(isNewSession)
        getCommonEventReport().onPageStart(page)
    }

    fun appLifeChange(isBackground: Boolean) {
        getCommonEventReport().onAppLifeChanged(isBackground, state)
    }

    fun getSessionId(): String? {
        return session.getSessionId()
    }

    fun getState(): Int {
        return state
    }

    /**
     * Returns session.rotateSession's result rather than reading state, so it is independent of
     * the isNewSession value computed in tryStart.
     */
    fun isNewSession(): Boolean {
        return session.rotateSession()
    }

    fun onPause() {
        handlePause()
    }

    fun onResume(page: String?) {
        handleResume(page)
    }

    fun onUserLogout() {
        getCommonEventReport().flushDeferred()
    }

    fun refreshCache() {
        // Asks the send queue to resend stored caches at NORM_PRIORITY.
        strategyManager.sendPending(NORM_PRIORITY)
    }

    // create a param builder for report
    fun reportBuilder(): StatClientHolder {
        return StatClientHolder(this)
    }

    fun reportCustom(event: Event) {
        getBasicEventReport().reportCustomEvent(event)
    }

    fun reportDau() {
        getBasicEventReport().reportDau()
    }

    /**
     * All public report methods use NORM_PRIORITY. Single-map overloads wrap the map in a list.
     * Overloads without a packer leave the choice to CommonEventReport.
     */
    fun reportDefer(eventId: String, event: Map<String, String>, dataPacker: DataPacker) {
        getCommonEventReport().reportDeferred(eventId, listOf(event), NORM_PRIORITY, dataPacker)
    }

    fun reportDefer(eventId: String, event: Map<String, String>) {
        getCommonEventReport().reportDeferred(eventId, listOf(event), NORM_PRIORITY)
    }

    fun reportImmediately(eventId: String, event: Map<String, String>, dataPacker: DataPacker) {
        getCommonEventReport().reportNow(eventId, listOf(event), NORM_PRIORITY, dataPacker)
    }

    fun reportImmediately(eventId: String, event: Map<String, String>) {
        getCommonEventReport().reportNow(eventId, listOf(event), NORM_PRIORITY)
    }

    fun reportInstall() {
        getBasicEventReport().reportInstall()
    }

    fun reportListDefer(eventId: String, events: List<Map<String, String>>, dataPacker: DataPacker) {
        getCommonEventReport().reportDeferred(eventId, events, NORM_PRIORITY, dataPacker)
    }

    fun reportListDefer(eventId: String, events: List<Map<String, String>>) {
        getCommonEventReport().reportDeferred(eventId, events, NORM_PRIORITY)
    }

    fun reportListImmediately(eventId: String, events: List<Map<String, String>>, dataPacker: DataPacker) {
        getCommonEventReport().reportNow(eventId, events, NORM_PRIORITY, dataPacker)
    }

    fun reportListImmediately(eventId: String, events: List<Map<String, String>>) {
        getCommonEventReport().reportNow(eventId, events, NORM_PRIORITY)
    }

    fun reportLogin(type: String) {
        getBasicEventReport().reportLogin(type)
    }

    fun reportRegister(type: String) {
        getBasicEventReport().reportRegister(type)
    }

    fun setEventExtra(extra: Map<String, String?>?, overrideCommon: Boolean) {
        getCommonEventReport().setExtra(extra, overrideCommon)
    }

    /**
     * The IntRange annotations are lint hints only; out-of-range values are not checked here and
     * go straight to the cache limits.
     */
    fun setExpireTimeAndMaxCount(@IntRange(from = 3, to = 30) date: Int, @IntRange(from = 1000, to = 150000) count: Int) {
        strategyManager.setExpireTimeAndMaxCount(date, count)
    }

    fun setRollOutConfig(step: Int, configs: SparseArray<Set<String>>?) {
        strategyManager.updateRollOutConfig(step, configs)
    }

    fun setSampleRateConfig(rate: String?) {
        getCommonEventReport().setSampleRateConfig(rate)
    }

    fun setSendCallback(callback: SendCallback?) {
        strategyManager.setSendCallback(callback)
    }

    // begin to start counting
    private fun tryStart(): Boolean {
        // Example: the first resume from INVALID returns true and generates a session; the next
        // resume returns false; after handleQuit sets QUITED, a resume generates a new session
        // again.
        val isNewSession = state == STATE_QUITED || state == STATE_INVALID
        if (isNewSession) {
            state = STATE_STARTED
            // 冷启动或者重新生成session
            session.generateSession()
        }
        return isNewSession
    }

    private fun getCommonEventReport(): CommonEventReport {
        return commonReport.value
    }

    private fun getBasicEventReport(): BasicEventReport {
        return basicReport.value
    }

    companion object {
        // 状态
        const val STATE_INVALID = -1
        const val STATE_STARTED = 1
        const val STATE_QUITED = 2

        /**
         * Priority runs 0 to 100; StrategyManager logs a filled basic event at info level only
         * when its priority is at least MAX_PRIORITY.
         */
        const val MIN_PRIORITY = 0
        const val NORM_PRIORITY = 50
        const val MAX_PRIORITY = 100
        const val SEND_IMMEDIATELY = 0
        const val SEND_DEFER = 1
    }
}

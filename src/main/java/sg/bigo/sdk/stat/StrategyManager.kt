/*
 * Turns basic and common events into packed bytes, stores one cache row per enabled sender and
 * triggers sending. Both report methods end in saveEvents. It picks senders from the current
 * roll-out step and configs, gives every row one sequence id and saves the batch. On success it
 * refreshes the send queue at that priority, and on failure it hands the unsaved rows straight to
 * the queue. The event creator, cache manager and send queue are built on first use, and the queue
 * is also refreshed whenever the network reports a connection.
 */
package sg.bigo.sdk.stat

import android.content.Context
import android.util.SparseArray
import androidx.annotation.IntRange
import sg.bigo.sdk.stat.cache.CacheDatabase
import sg.bigo.sdk.stat.cache.CacheManager
import sg.bigo.sdk.stat.cache.DataCache
import sg.bigo.sdk.stat.cache.SeqCounter
import sg.bigo.sdk.stat.config.Config
import sg.bigo.sdk.stat.event.Event
import sg.bigo.sdk.stat.event.EventCreator
import sg.bigo.sdk.stat.event.EventFillHelper
import sg.bigo.sdk.stat.event.common.CommonEvent
import sg.bigo.sdk.stat.log.StatLog
import sg.bigo.sdk.stat.monitor.SendMonitor
import sg.bigo.sdk.stat.packer.DataPacker
import sg.bigo.sdk.stat.sender.SendCallback
import sg.bigo.sdk.stat.sender.SendQueueManager
import sg.bigo.sdk.stat.util.NetworkUtil

/**
 * 上报策略管理模块
 *
 */
class StrategyManager(
    private val context: Context,
    private val mConfig: Config,
    private val mSession: Session,
    private val mMonitor: SendMonitor,
    database: CacheDatabase?
) {
    /** 延迟初始化的模块 */
    private val eventCreator = lazy { EventCreator(mConfig, mSession) }
    private val cacheManager = lazy { CacheManager(context, mConfig, mMonitor, database) }
    /**
     * The queue's initializer reads cacheManager.value, so creating the send queue also creates
     * the cache manager.
     */
    private val sendQueueManager = lazy { SendQueueManager(mConfig, cacheManager.value, mMonitor) }

    /** 配置与数据 */
    @Volatile
    private var step = -1
    /**
     * Step stays -1 and this stays null when Config has no roll-out configs; both are passed
     * unchanged to each sender's sendEnabled.
     */
    private var rollOutConfigs: SparseArray<Set<String>>? = null

    /**
     * Supplies the transId taken once per saveEvents call.
     */
    private val idGenerator = SeqCounter(mConfig)
    private val appKey = mConfig.appKey
    private val processName = mConfig.processName

    init {
        applyRollOutConfig(mConfig)
        NetworkUtil.init(context)
        // Only a reconnect triggers a refresh, and the first one creates the send queue if no
        // report has done so yet.
        NetworkUtil.addListener { connected ->
            if (connected) sendQueueManager.value.refresh()
        }
    }

    private fun applyRollOutConfig(config: Config) {
        config.rollOutConfigs?.let { configs ->
            for (i in 0 until configs.size()) {
                // Each pass overwrites both fields, so only the last entry survives; for keys 1
                // and 3, step ends as 3 with the set stored at index 1.
                step = configs.keyAt(i)
                rollOutConfigs = configs.valueAt(i)
            }
        }
    }

    val statMonitor: SendMonitor
        get() = mMonitor

    fun setSendCallback(callback: SendCallback?) {
        sendQueueManager.value.setCallback(callback)
    }

    fun setExpireTimeAndMaxCount(
        @IntRange(from = 3, to = 30) date: Int,
        @IntRange(from = 1000, to = 150000) count: Int
    ) {
        cacheManager.value.setLimits(date, count)
    }

    // 组装 基础事件
    fun reportBasicEvent(event: Event, priority: Int) {
        val packer = mConfig.dataPacker
        // A fill failure is recorded and logged, but the event is still packed and saved below
        // with whatever fields were filled.
        try {
            event.fillNecessaryFields(context, mConfig)
            val eventExtra = EventFillHelper.getEventExtra(event.uri(), null, mConfig, mSession, true)
            event.fillExtraFields(context, mConfig, mSession, eventExtra)
            val log = { "Fill $event, priority: $priority, packType: ${packer.getType()}" }
            if (priority >= StatClient.MAX_PRIORITY) {
                StatLog.info(log)
            } else {
                StatLog.debug(log)
            }
        } catch (t: Throwable) {
            mMonitor.recordError(t)
            StatLog.error { "Fill $event, priority: $priority, packType: ${packer.getType()}, Error: $t" }
        }
        saveEvents(
            eventCreator.value.packEvent(packer, event), priority, event.uri(),
            emptyList(), packer.getType()
        )
    }

    // 组装 通用事件
    fun reportCommonEvent(
        event: CommonEvent, extra: Map<String, String>,
        priority: Int, dataPacker: DataPacker
    ) {
        val data = eventCreator.value.packCommonEvent(
            context, dataPacker, event, extra
        )
        // Null event ids are dropped, and a null events list gives an empty list. The result
        // drives sender selection and is stored joined as the row's buffer text.
        val events = event.events?.mapNotNull { it.event_id } ?: emptyList()
        saveEvents(
            data, priority, event.uri(),
            events, dataPacker.getType()
        )
    }

    // 存储并发送
    private fun saveEvents(
        data: ByteArray, priority: Int, uri: Int,
        subEventIds: List<String>, extData: String
    ) {
        val types = enabledSenders(uri, subEventIds)
        // One id is shared by all rows built from this event, whichever senders they target.
        val transId = idGenerator.nextSeq()
        // Uses the default ", " separator, so ids ["a", "b"] become "a, b".
        val buffer = subEventIds.joinToString()
        val caches = ArrayList<DataCache>(types.size)
        for (type in types) {
            caches.add(
                DataCache.create(
                    appKey, processName, transId, priority, uri,
                    extData, buffer, data, type
                )
            )
        }
        // When the batch is not saved, the in-memory rows are sent directly, so delivery does not
        // depend on the cache write.
        val saved = cacheManager.value.saveBatch(caches)
        if (saved) {
            sendQueueManager.value.refresh(priority)
        } else {
            sendQueueManager.value.sendCaches(caches)
        }
    }

    fun sendPending(priority: Int) {
        sendQueueManager.value.refresh(priority)
    }

    fun updateRollOutConfig(step: Int, configs: SparseArray<Set<String>>?) {
        // Logged before assignment so the message shows old and new values.
        StatLog.info { "Update RollOut Config, step:${this.step} --> $step, configs: $rollOutConfigs --> $configs" }
        this.step = step
        rollOutConfigs = configs
    }

    /**
     * 返回应该上报到哪些通道
     *
     * @param eventType 事件类型
     * @param subEvents 子事件的名字
     * @return 通道类型的列表
     */
    private fun enabledSenders(eventType: Int, subEvents: List<String>): List<String> {
        val availableSenders = ArrayList<String>()
        for (sender in mConfig.senders) {
            // Senders are checked in mConfig.senders order, and the returned types keep that
            // order.
            if (sender.sendEnabled(step, rollOutConfigs, eventType, subEvents)) {
                availableSenders.add(sender.type)
            }
        }
        return availableSenders
    }
}

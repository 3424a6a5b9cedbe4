/*
 * Collects custom stat events, drops those removed by per-event sampling or the disabled-id list,
 * saves them in an event cache, and sends them in batches of up to 20 through the strategy
 * manager, either at once or after a defer timer. Public calls post their work to the scheduler,
 * so reports are queued rather than run on the caller's thread. Page tracing and app lifetime
 * timestamps, fed by onPageStart/onPageEnd and onAppLifeChanged, become reports with fixed event
 * ids when the class is created and when onAppStop is called. Extras set through setExtra are
 * attached to every event when the batch is built for sending.
 */
package sg.bigo.sdk.stat.event.common

import android.content.Context
import org.json.JSONArray
import sg.bigo.sdk.stat.Scheduler
import sg.bigo.sdk.stat.Session
import sg.bigo.sdk.stat.StrategyManager
import sg.bigo.sdk.stat.cache.CacheDatabase
import sg.bigo.sdk.stat.cache.EventCache
import sg.bigo.sdk.stat.cache.EventCacheManager
import sg.bigo.sdk.stat.config.Config
import sg.bigo.sdk.stat.exception.DataOverSizeException
import sg.bigo.sdk.stat.log.StatLog
import sg.bigo.sdk.stat.packer.DataPackHelper
import sg.bigo.sdk.stat.packer.DataPacker
import sg.bigo.sdk.stat.storage.PageTrace
import kotlin.math.abs

internal class CommonEventReport(
    private val context: Context,
    private val config: Config,
    private val session: Session,
    private val scheduler: Scheduler,
    private val strategyManager: StrategyManager,
    database: CacheDatabase?
) {
    companion object {
        private const val TYPE_NORMAL = 0
        private const val TYPE_DEFER = 1

        /**
         * A value whose length is this number or more makes hasOversizedValue drop the whole
         * event.
         */
        private const val MAX_LENGTH_VALUE = 65535
    }

    /**
     * The cache manager and its database are not created until the first report or send needs
     * them.
     */
    private val eventCacheLazy = lazy { EventCacheManager(config, database) }
    /**
     * Shared between setExtra and sendCachedEvents; extras are read when a batch is built, not
     * when an event is reported.
     */
    private val extras = HashMap<String, String>()
    private val deferTimer = DeferTimer()
    private val pageTracerLazy = lazy { PageTrace(context, config) }
    /**
     * These four timestamps are set by onAppLifeChanged and reset to 0 after each lifetime report.
     */
    private var backgroundTime = 0L
    private var resumeTime = 0L
    private var pauseTime = 0L
    private var foregroundTime = 0L
    /**
     * Maps an event id to a sampling threshold in 0..99; ids missing from the map are never
     * sampled out.
     */
    private val sampleRates = HashMap<String, Int>()

    /**
     * Right after construction, reports the page info the tracer currently holds and then clears
     * the saved page.
     */
    init {
        reportPageTrace(true)
    }

    /**
     * Priority defaults to 50; a pending cache above 50 shortens the deferred send delay from 30 s
     * to 10 s.
     */
    fun reportNow(eventId: String, events: List<Map<String, String>>, priority: Int = 50, packer: DataPacker? = null) {
        report(eventId, events, priority, packer ?: config.dataPacker, TYPE_NORMAL)
    }

    fun reportDeferred(eventId: String, events: List<Map<String, String>>, priority: Int = 50, packer: DataPacker? = null) {
        report(eventId, events, priority, packer ?: config.dataPacker, TYPE_DEFER)
    }

    /**
     * With append false the map is emptied first, so a null map with append false removes all
     * extras; null values are stored as the text "NULL".
     */
    fun setExtra(extraMap: Map<String, String?>?, append: Boolean) {
        StatLog.info { "Set Extra: $extraMap, append: $append" }
        if (!append) {
            extras.clear()
        }
        if (extraMap != null) {
            for (entry in extraMap.entries) {
                extras[entry.key] = entry.value ?: "NULL"
            }
        }
    }

    /**
     * Replaces the whole table; null, empty or unparsable input leaves it empty, which turns
     * sampling off.
     */
    fun setSampleRateConfig(configs: String?) {
        StatLog.info { "Set SampleRate Config: $configs" }
        sampleRates.clear()
        sampleRates.putAll(parseSampleRateConfig(configs))
    }

    fun onPageStart(groupId: String?) {
        if (!config.pageTraceEnabled) return
        getPageTracer().startPage(groupId)
    }

    fun onPageEnd() {
        if (!config.pageTraceEnabled) return
        getPageTracer().commitPage()
    }

    /**
     * Foreground always records foregroundTime, and states 2 and -1 also record resumeTime;
     * background records both backgroundTime and pauseTime.
     */
    fun onAppLifeChanged(foreground: Boolean, state: Int) {
        if (foreground) {
            foregroundTime = System.currentTimeMillis()
            if (state == 2 || state == -1) {
                resumeTime = System.currentTimeMillis()
            }
        } else {
            backgroundTime = System.currentTimeMillis()
            pauseTime = System.currentTimeMillis()
        }
        StatLog.info { "AppLifeChanged, state:$state, f:$foreground, st:$resumeTime, et:$pauseTime, rt:$foregroundTime, pt:$backgroundTime" }
    }

    fun onAppStop() {
        reportLifeTime()
        reportPageTrace(false)
    }

    /**
     * Sends the tracer's current stay place as an immediate priority-100 event, or only logs a
     * warning when it has none.
     */
    fun reportCurrentPage() {
        val pageInfo = getPageTracer().getStayPlace()
        if (pageInfo.isNullOrEmpty()) {
            StatLog.warn { "Cannot reportCurrentPage, page data is empty" }
            return
        }
        reportNow("010106001", listOf(pageInfo), 100, null)
    }

    fun flushDeferred() {
        deferTimer.exitNow()
    }

    /**
     * Runs on the scheduler, so it reads the timestamps only after earlier queued lifecycle work
     * has run.
     */
    private fun reportLifeTime() {
        scheduler.execute {
            // Lifetime is reported only from the UI process.
            if (!config.isUIProcess) {
                return@execute
            }
            // A resume time is preferred as the start of active time; otherwise the last
            // foreground time is used.
            val activeTimeStart = if (resumeTime > 0) resumeTime else foregroundTime
            val live = System.currentTimeMillis()
            // The pause time ends active time only when it falls after the start and 15 to 45
            // seconds before now. Example: paused 20 s ago gives end = pauseTime; paused 60 s ago
            // gives end = now.
            val activeTimeEnd = if (pauseTime < live && pauseTime - activeTimeStart > 0 &&
                live - pauseTime > 15 * 1000.0 &&
                live - pauseTime < 45 * 1000.0
            ) pauseTime else System.currentTimeMillis()
            val activeTime = activeTimeEnd - activeTimeStart
            val lastTime = backgroundTime - foregroundTime

            val pageInfo = getPageTracer().getAppTimeInfo(lastTime, foregroundTime, activeTime)
            reportNow("010103001", listOf(pageInfo), 100, null)

            StatLog.info { "Report LifeTime: $activeTime, last interval: $lastTime" }
            // Resetting makes the next report measure from new lifecycle calls instead of stale
            // values.
            resumeTime = 0
            pauseTime = 0
            foregroundTime = 0
            backgroundTime = 0
        }
    }

    private fun reportPageTrace(isAppStart: Boolean) {
        if (!config.pageTraceEnabled) return
        scheduler.execute {
            // On start the saved current page is sent; on stop the collected page list is sent,
            // and the matching store is cleared only after reporting.
            val events: Map<String, String> = if (isAppStart) getPageTracer().getCurrentPageInfo() else getPageTracer().getPageList()
            if (events.isEmpty()) return@execute

            reportNow("010107001", listOf(events), 100, null)

            if (isAppStart) {
                getPageTracer().clearSavedPage()
            } else {
                getPageTracer().clearPageList()
            }
        }
    }

    private fun report(eventId: String, events: List<Map<String, String>>, priority: Int, packer: DataPacker, sendType: Int) {
        scheduler.execute {
            StatLog.debug { "Report ${if (sendType == TYPE_DEFER) "defer" else "immediately"} Priority($priority) Packer(${packer.getType()}) CommonEvent($eventId): $events" }
            if (events.isEmpty()) return@execute

            // Each map is copied so applySampling can add its "_p_" tag without changing the
            // caller's maps.
            val dealtEvents = events.map { HashMap(it) }
            // Sampling and the disabled-id filter act on the whole batch, since every event in it
            // shares one id.
            if (applySampling(eventId, dealtEvents) || isFilteredByConfig(eventId)) return@execute

            val caches = mutableListOf<EventCache>()
            for (item in dealtEvents) {
                if (hasOversizedValue(eventId, item)) {
                    continue
                }
                // Events that hasOversizedValue rejects, or whose JSON conversion returns null,
                // are skipped, and the rest are still cached.
                val json = InnerEventHelper.mapToJson(item) ?: continue
                caches.add(EventCache.create(
                    config.appKey,
                    config.processName,
                    eventId, priority,
                    json, packer.getType())
                )
            }
            // If the cache cannot store the batch, the freshly built caches are sent directly
            // instead of being read back from storage.
            if (!getEventCacheManager().add(caches)) {
                sendCachedEvents(priority, packer, caches)
                return@execute
            }
            // Deferred sends wait only while fewer than 20 caches of this packer type are pending.
            // Example: 5 pending with one at priority 100 is sent after 10 s; 20 pending is sent
            // now.
            if (sendType == TYPE_DEFER) {
                val pendingCaches = getEventCacheManager().getCaches(packer.getType(), 20)
                if (pendingCaches.size < 20) {
                    val hasHighPriorityCache = pendingCaches.any { it.priority > 50 }
                    val delayMillis = if (hasHighPriorityCache) 10 * 1000L else 30 * 1000L
                    deferTimer.schedule(Runnable { sendCachedEvents(priority, packer, null) }, delayMillis)
                    return@execute
                }
                sendCachedEvents(priority, packer, null)
            } else {
                sendCachedEvents(priority, packer, null)
            }
        }
    }

    /**
     * Returns true when the events must be dropped. An event id with no configured rate keeps its
     * events. Example: the user bucket is 37; with rate 50 the events are kept and tagged
     * "_p_"="37", with rate 30 they are dropped, and rate 0 drops them for every user.
     */
    private fun applySampling(eventId: String, events: List<HashMap<String, String>>): Boolean {
        if (events.isEmpty()) return true
        val rate = getSampleRate(eventId)
        if (rate == -1) {
            return false
        }
        val userIdentifier = computeAccountRate(config)
        if (userIdentifier >= rate) {
            StatLog.debug { "Report Event($eventId) disable for account rate: $userIdentifier, target: $rate" }
            return true
        }
        val tag = userIdentifier.toString()
        for (event in events) {
            event["_p_"] = tag
        }
        return false
    }

    private fun isFilteredByConfig(eventId: String): Boolean {
        config.disableEventIds?.let {
            if (it.contains(eventId)) {
                StatLog.debug { "Report Event($eventId) disable by disableEventIds filter" }
                return true
            }
        }
        return false
    }

    /**
     * On the first value at or over the limit, it records a DataOverSizeException with the stat
     * monitor, logs it and reports the event as oversized.
     */
    private fun hasOversizedValue(eventId: String, event: Map<String, String?>): Boolean {
        for (entry in event.entries) {
            val key = entry.key
            val value = entry.value
            if (value != null && value.length >= MAX_LENGTH_VALUE) {
                val error = DataOverSizeException("Report Event Error! value size over $MAX_LENGTH_VALUE, eventId: $eventId, key: $key")
                strategyManager.statMonitor.recordError(error)
                StatLog.error(error)
                return true
            }
        }
        return false
    }

    private fun getPageTracer(): PageTrace {
        return pageTracerLazy.value
    }

    private fun getEventCacheManager(): EventCacheManager {
        return eventCacheLazy.value
    }

    private fun getSampleRate(eventId: String?): Int {
        if (eventId.isNullOrEmpty()) {
            return -1
        }
        return sampleRates.get(eventId) ?: -1
    }

    /**
     * Expects a JSON array of objects with "eid" and "p". Entries with an empty id or a rate
     * outside 0..99 are ignored, and if parsing throws, the entries read before the error are
     * kept.
     */
    private fun parseSampleRateConfig(configs: String?): HashMap<String, Int> {
        val result = HashMap<String, Int>()
        if (configs.isNullOrEmpty()) {
            StatLog.warn { "Cannot parse null SampleRate Config" }
            return result
        }
        try {
            val array = JSONArray(configs)
            for (i in 0 until array.length()) {
                val config = array.optJSONObject(i)
                val eid = config.optString("eid")
                val rate = config.optInt("p", -1)
                if (eid.isNotEmpty() && rate in 0..99) {
                    result[eid] = rate
                }
            }
        } catch (e: java.lang.Exception) {
            StatLog.warn { "Parse SampleRate Config json error:$e, input: $configs" }
        }
        return result
    }

    /**
     * With null caches it loads up to 20 caches of the packer's type. It builds events with the
     * current extras, sends one common event per version group, deletes the batch, and calls
     * itself again until no cache is left.
     */
    private fun sendCachedEvents(priority: Int, packer: DataPacker, caches: List<EventCache>?) {
        scheduler.execute {
            val cacheList: List<EventCache> = caches ?: getEventCacheManager().getCaches(packer.getType(), 20)
            if (cacheList.isEmpty()) return@execute

            val events = mutableListOf<InnerEvent>()
            for (item in cacheList) {
                InnerEventHelper.buildEvent(context, config, session, item.eventId, item.event, extras)?.let { events.add(it) }
            }
            val groupedEvents = InnerEventHelper.groupByVersion(events)
            if (groupedEvents.isEmpty()) {
                return@execute
            }
            StatLog.verbose { "Found ${cacheList.size} ${packer.getType()} Caches to create CustomEvents and merge to ${groupedEvents.size} CommonEvents" }

            for ((_, value) in groupedEvents) {
                val commonEvent = buildCommonEvent(value)
                strategyManager.reportCommonEvent(commonEvent, extras, priority, packer)
            }

            getEventCacheManager().deleteList(cacheList)
            sendCachedEvents(priority, packer, null)
        }
    }

    /**
     * When the config supplies a common event, that same object is filled and its events list is
     * replaced on each call; otherwise a new default event is built.
     */
    private fun buildCommonEvent(customEvents: List<InnerEvent>?): CommonEvent {
        val commonEvent = config.commonEvent ?: DefaultCommonEvent(config.baseUri.common)
        commonEvent.fillNecessaryFields(context, config)
        commonEvent.fillExtraFields(context, config, session, emptyMap())
        commonEvent.events = customEvents
        return commonEvent
    }

    /**
     * Maps the user identifier to a bucket 0..99 using the absolute value of its hash code mod
     * 100; a missing or empty identifier gives bucket 0, which is kept for every rate above 0.
     */
    private fun computeAccountRate(config: Config): Int {
        val userIdentifier = DataPackHelper.getUserIdentifier(config)
        return if (!userIdentifier.isNullOrEmpty()) abs(userIdentifier.hashCode() % 100) else 0
    }
}

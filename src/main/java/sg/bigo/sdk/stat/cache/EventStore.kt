/*
 * Declares how cached events are inserted, queried in limited batches by app key, process name and
 * pack type, and deleted.
 */
package sg.bigo.sdk.stat.cache

interface EventStore {

    fun insertEvents(vararg events: EventCache)

    /**
     * @param limit max query number
     */
    fun queryEvents(
        appKey: Int,
        processName: String,
        packType: String,
        limit: Int
    ): List<EventCache>

    fun deleteEvents(vararg events: EventCache): Int

}

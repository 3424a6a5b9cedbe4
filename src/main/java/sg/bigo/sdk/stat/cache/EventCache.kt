/*
 * Defines the Room row stored in the event_cache table: one serialized event together with its app
 * key, process name, priority and pack type. The create factory stamps both timestamps with the
 * current time and leaves the id for the database to assign. Instances compare by update time,
 * newest first. Equality and hashing use every column, including the id.
 */
package sg.bigo.sdk.stat.cache

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "event_cache")
class EventCache(
    @PrimaryKey(autoGenerate = true)
    val id: Int,
    val appKey: Int,
    val processName: String,
    val eventId: String,
    val createdTs: Long,
    val updatedTs: Long,
    val priority: Int,
    val event: String,
    val packType: String
) : Comparable<EventCache> {

    companion object Factory {
        fun create(
            appKey: Int,
            processName: String,
            eventId: String,
            priority: Int,
            event: String,
            packType: String
        ): EventCache {
            // One clock read feeds both fields, so a new row always starts with createdTs equal to
            // updatedTs.
            val now = System.currentTimeMillis()
            // An id of 0 on an autoGenerate primary key tells Room to assign the key on insert, so
            // ids only become meaningful after saving.
            return EventCache(
                id = 0,
                appKey = appKey,
                processName = processName,
                eventId = eventId,
                createdTs = now,
                updatedTs = now,
                priority = priority,
                event = event,
                packType = packType
            )
        }
    }

    /**
     * The operands are reversed to give descending order: an event updated at 200 sorts before one
     * updated at 100.
     */
    override fun compareTo(other: EventCache): Int {
        // Newer updates sort first
        return other.updatedTs.compareTo(updatedTs)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EventCache) return false

        if (id != other.id) return false
        if (appKey != other.appKey) return false
        if (processName != other.processName) return false
        if (eventId != other.eventId) return false
        if (createdTs != other.createdTs) return false
        if (updatedTs != other.updatedTs) return false
        if (priority != other.priority) return false
        if (event != other.event) return false
        if (packType != other.packType) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id
        result = 31 * result + appKey
        result = 31 * result + processName.hashCode()
        result = 31 * result + eventId.hashCode()
        // Folds the 64-bit timestamp into an Int by XOR-ing its high half into its low half before
        // truncating.
        result = 31 * result + (createdTs xor (createdTs ushr 32)).toInt()
        result = 31 * result + (updatedTs xor (updatedTs ushr 32)).toInt()
        result = 31 * result + priority
        result = 31 * result + event.hashCode()
        result = 31 * result + packType.hashCode()
        return result
    }

    override fun toString(): String {
        return "EventCache(id=$id, appKey=$appKey, processName=$processName, eventId=$eventId, createdTs=$createdTs, updatedTs=$updatedTs, priority=$priority, event=$event, packType=$packType)"
    }
}

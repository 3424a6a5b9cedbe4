/*
 * Describes one cached stat payload that is both a Room row in data_cache and a Parcelable.
 * Identity rests on msgid, sender and createdTs, which equals, hashCode and uniqueId all combine,
 * so two rows with different ids but the same three values count as one record. Sorting puts
 * higher priority first and, within a priority, the older updatedTs first. New records come from
 * create in STATE_INIT, owned by the database store.
 */
package sg.bigo.sdk.stat.cache

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "data_cache")
data class DataCache(

        @PrimaryKey(autoGenerate = true)
        val id: Int,

        val appKey: Int,

        val processName: String,

        val msgid: Long,

        val createdTs: Long,

        var updatedTs: Long,

        var priority: Int,

        val uri: Int,

        val dataLength: Long,

        val packType: String,

        val eventIds: String,

        val data: ByteArray,

        var sender: String,

        var state: Int,

        var cacheType: Int

) : Comparable<DataCache>, Parcelable {

    companion object {
        /**
         * Lifecycle values stored in the state column; markFailed and updateStates in CacheManager
         * set them.
         */
        const val STATE_INIT = 0
        const val STATE_SENDING = 1
        const val STATE_FAILED = 2

        /**
         * Chooses which store owns the record; CacheManager routes saves and deletes on this
         * value.
         */
        const val CACHE_DB = 0
        const val CACHE_PREFS = 1

        @JvmField
        val CREATOR: Parcelable.Creator<DataCache> = DataCacheCreator()

        /**
         * An id of 0 lets Room generate the key on insert. Both timestamps share one clock
         * reading, and dataLength comes from the payload, so a 512-byte array gives 512.
         */
        fun create(
                appKey: Int,
                processName: String,
                msgId: Long,
                priority: Int,
                uri: Int,
                packType: String,
                eventIds: String,
                data: ByteArray,
                sender: String
        ): DataCache {
            val now = System.currentTimeMillis()
            return DataCache(
                    0, appKey, processName, msgId, now, now, priority, uri, data.size.toLong(),
                    packType, eventIds, data, sender, STATE_INIT, CACHE_DB
            )
        }
    }

    /**
     * Compares only the three identity fields and ignores id, priority, state and payload. This
     * agrees with hashCode, since uniqueId joins the same three fields.
     */
    override fun equals(other: Any?): Boolean {
        return other is DataCache && msgid == other.msgid && sender == other.sender && createdTs == other.createdTs
    }

    override fun hashCode(): Int {
        return uniqueId().hashCode()
    }

    /**
     * Priority bands: 100 and above is max, 50..99 is normal and 0..49 is min; a negative priority
     * falls in none of them.
     */
    val isMaxPriority: Boolean get() = priority >= 100
    fun isMinPriority(): Boolean = priority in 0..49
    fun isNormPriority(): Boolean = priority in 50..99

    override fun toString(): String {
        return "($id,$priority,$uri,$packType,$msgid,$sender,$updatedTs,$cacheType,$state[$eventIds])"
    }

    fun uniqueId(): String {
        return "${msgid}_${sender}_${createdTs}"
    }

    /**
     * Example: priorities 80 and 20 give 20 - 80 = -60, so the priority-80 record sorts first.
     * With equal priorities, updatedTs 1000 sorts before 2000.
     */
    override fun compareTo(other: DataCache): Int {
        return if (priority == other.priority) {
            updatedTs.compareTo(other.updatedTs)
        } else {
            other.priority - priority
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * This field order is what both DataCacheReader.read and DataCacheCreator read back, so adding
     * or moving a field means changing all three together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(appKey)
        parcel.writeString(processName)
        parcel.writeLong(msgid)
        parcel.writeLong(createdTs)
        parcel.writeLong(updatedTs)
        parcel.writeInt(priority)
        parcel.writeInt(uri)
        parcel.writeLong(dataLength)
        parcel.writeString(packType)
        parcel.writeString(eventIds)
        parcel.writeByteArray(data)
        parcel.writeString(sender)
        parcel.writeInt(state)
        parcel.writeInt(cacheType)
    }

    /**
     * Reads the same field order as DataCacheCreator but yields a record where that class would
     * throw.
     */
    object DataCacheReader {

        // Missing strings and data are read as empty values.
        fun read(parcel: Parcel): DataCache {
            return DataCache(
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString() ?: "",
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readLong(),
                    parcel.readString() ?: "",
                    parcel.readString() ?: "",
                    parcel.createByteArray() ?: ByteArray(0),
                    parcel.readString() ?: "",
                    parcel.readInt(),
                    parcel.readInt()
            )
        }
    }

    /**
     * Backs CREATOR. If any string or the byte array reads back as null, the non-null assertions
     * throw NullPointerException.
     */
    class DataCacheCreator : Parcelable.Creator<DataCache> {

        override fun createFromParcel(parcel: Parcel): DataCache =
                DataCache(
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readString()!!,
                        parcel.readLong(),
                        parcel.readLong(),
                        parcel.readLong(),
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readLong(),
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.createByteArray()!!,
                        parcel.readString()!!,
                        parcel.readInt(),
                        parcel.readInt()
                )

        override fun newArray(size: Int): Array<DataCache?> = arrayOfNulls(size)
    }
}

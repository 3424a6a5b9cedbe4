/*
 * Holds one statistics event and converts it to and from a binary buffer. Callers create it, set
 * event_id, and call fillNecessaryFields to stamp the time, location and network. They then add
 * parameters to event_info and extra context to log_extra. marshall writes the fields in a fixed
 * order, unmarshall reads them back in that same order, and size predicts the byte count.
 * recordTime is set locally and shown by toString, but it is not part of the binary form.
 */
package sg.bigo.sdk.stat.event.common

import android.content.Context
import java.io.Serializable
import java.nio.BufferUnderflowException
import java.nio.ByteBuffer
import sg.bigo.sdk.stat.Session
import sg.bigo.sdk.stat.config.Config
import sg.bigo.sdk.stat.event.Event
import sg.bigo.sdk.stat.packer.DataPackHelper
import sg.bigo.sdk.stat.util.NetworkUtil
import sg.bigo.svcapi.proto.InvalidProtocolData
import sg.bigo.svcapi.proto.Marshallable
import sg.bigo.svcapi.proto.ProtoUtils

/**
 * 用户自定义事件
 */
open class InnerEvent : Marshallable, Event, Serializable {

    // 事件ID
    var event_id: String? = null

    // 事件发生的时间
    var time: Long = 0

    // 记录日志的时间
    var recordTime: Long = 0

    // 经度
    var lng: Long = 0

    // 纬度
    var lat: Long = 0

    // 当前的网络类型, 参考 sg.bigo.sdk.stat.util.NetworkUtil
    var net: String? = null

    // 其它扩展参数
    var log_extra = HashMap<String, String>()

    // 事件参数信息
    var event_info = HashMap<String, String>()

    /**
     * Every new instance starts with these two log_extra entries; addExtra with the same key
     * overwrites them, and unmarshall replaces the whole map.
     */
    init {
        log_extra["initialize"] = "false"
        log_extra["stat_ver"] = "2.2.3"
    }

    /**
     * A null value is stored as the text "NULL", so neither map ever holds a null value.
     */
    fun addEventInfo(key: String, value: String?) {
        event_info[key] = value ?: "NULL"
    }

    fun addEventInfoMap(map: Map<String, String>) {
        map.forEach {
            addEventInfo(it.key, it.value)
        }
    }

    fun addExtra(key: String, value: String?) {
        log_extra[key] = value ?: "NULL"
    }

    fun addExtraMap(map: Map<String, String?>) {
        map.forEach {
            addExtra(it.key, it.value)
        }
    }

    override fun uri(): Int = 268801

    /**
     * Copies extraMap so the caller's map is left unchanged; abi and androidId then override any
     * keys of the same name, and a null from either helper is stored as "NULL" by addExtra.
     */
    override fun fillExtraFields(context: Context, config: Config, session: Session, extraMap: Map<String, String>) {
        val fullMap = HashMap<String, String?>(extraMap)
        // 手机硬件支持的CPU ABI 信息
        fullMap["abi"] = DataPackHelper.getCpuAbis()
        fullMap["androidId"] = DataPackHelper.getAndroidId(context)
        addExtraMap(fullMap)
    }

    override fun fillNecessaryFields(context: Context, config: Config) {
        // A non-positive adjusted timestamp falls back to the local clock (adjustedTs 0 gives time
        // = localTs), while recordTime always takes the local clock.
        var timeTs = config.infoProvider.adjustedTs
        val localTs = System.currentTimeMillis()
        if (timeTs <= 0) {
            timeTs = localTs
        }
        time = timeTs
        recordTime = localTs
        net = NetworkUtil.getNetworkTypeName(context)
        lng = config.infoProvider.longitude.toLong()
        lat = config.infoProvider.latitude.toLong()
    }

    override fun size(): Int {
        // The 24 bytes cover the three 8-byte longs time, lng and lat; the rest matches the
        // variable-length fields that marshall writes.
        return 24 +
                ProtoUtils.sizeOfString(net) +
                ProtoUtils.sizeOfMap(log_extra) +
                ProtoUtils.sizeOfString(event_id) +
                ProtoUtils.sizeOfMap(event_info)
    }

    /**
     * A supplied buffer must have at least size() bytes remaining, and the write order here must
     * match unmarshall exactly.
     */
    override fun marshall(out: ByteBuffer?): ByteBuffer {
        val buf = out ?: ByteBuffer.allocate(size())
        buf.putLong(time)
        buf.putLong(lng)
        buf.putLong(lat)
        ProtoUtils.marshallString(buf, net)
        ProtoUtils.marshallMap(buf, log_extra, String::class.java)
        ProtoUtils.marshallString(buf, event_id)
        ProtoUtils.marshallMap(buf, event_info, String::class.java)
        return buf
    }

    /**
     * Reads the fields in marshall's order into fresh maps, so the init defaults are dropped; a
     * short buffer is reported as InvalidProtocolData instead of BufferUnderflowException.
     */
    @Throws(InvalidProtocolData::class)
    override fun unmarshall(`in`: ByteBuffer?) {
        try {
            val buf = `in` ?: ByteBuffer.allocate(size())
            time = buf.long
            lng = buf.long
            lat = buf.long
            net = ProtoUtils.unmarshallString(buf)
            log_extra = HashMap()
            ProtoUtils.unmarshallMap(buf, log_extra, String::class.java, String::class.java)
            event_id = ProtoUtils.unmarshallString(buf)
            event_info = HashMap()
            ProtoUtils.unmarshallMap(buf, event_info, String::class.java, String::class.java)
        } catch (e: BufferUnderflowException) {
            throw InvalidProtocolData(e)
        }
    }

    override fun toString(): String {
        return "CustomEvent(event_id=$event_id, time=$time, recordTime=$recordTime, lng=$lng, lat=$lat, " +
                "net=$net, log_extra=$log_extra, event_info=$event_info)"
    }
}

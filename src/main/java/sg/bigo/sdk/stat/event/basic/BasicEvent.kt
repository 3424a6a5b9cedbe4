/*
 * Base for basic stat events: it holds common device and app fields plus a free-form string map,
 * fills them from config and context, and writes them to or reads them from a ByteBuffer in one
 * fixed field order. Callers fill the fields with fillNecessaryFields and addExtra before
 * marshall. size, marshall and unmarshall must list the same fields in the same order.
 */
package sg.bigo.sdk.stat.event.basic

import android.content.Context
import sg.bigo.sdk.stat.Session
import sg.bigo.sdk.stat.config.Config
import sg.bigo.sdk.stat.event.Event
import sg.bigo.sdk.stat.packer.DataPackHelper
import sg.bigo.sdk.stat.util.NetworkUtil
import sg.bigo.svcapi.proto.InvalidProtocolData
import sg.bigo.svcapi.proto.Marshallable
import sg.bigo.svcapi.proto.ProtoUtils
import java.io.Serializable
import java.nio.BufferUnderflowException
import java.nio.ByteBuffer

abstract class BasicEvent : Marshallable, Event, Serializable {
    fun addExtra(key: String, value: String?) {
        // A null value is stored as the literal string "NULL", so the map never holds nulls.
        eventMap[key] = value ?: "NULL"
    }

    fun addExtraMap(map: Map<String, String?>) {
        for ((key, value) in map) {
            addExtra(key, value)
        }
    }

    var appkey: String = ""
    var ver: String = ""
    var from: String = ""
    var guid: String = ""
    var sys: String = ""
    var hdid: String = ""
    var uid: String = ""
    var alpha: String = ""
    var countryCode: String = ""

    var netType: Byte = 0
    var model: String = ""
    var osVersion: String = ""
    var eventMap = HashMap<String, String>()

    init {
        // Each instance starts with stat_ver in its map before any extras are added, so an extra
        // with the same key replaces it.
        eventMap["stat_ver"] = "2.2.3"
    }

    override fun fillNecessaryFields(context: Context, config: Config) {
        appkey = DataPackHelper.getAppKey(config)
        ver = DataPackHelper.getVersionCode(context).toString() + ""
        // A new uuid is made on every fill, so refilling the same object changes guid.
        guid = DataPackHelper.generateUuid()
        from = DataPackHelper.getAppChannel(config)
        sys = DataPackHelper.getOsType(config)
        hdid = DataPackHelper.getHdid(config)
        uid = DataPackHelper.getUserIdentifier(config)
        alpha = DataPackHelper.getDebugFlag(config).toString() + ""
        countryCode = DataPackHelper.getCountryCode(config)
        // Only the low 8 bits of the network type are kept.
        netType = NetworkUtil.getNetworkType(context).toByte()
        model = DataPackHelper.getDeviceModel()
        osVersion = DataPackHelper.getOsRelease()
    }

    /**
     * Adds no extra fields by default; subclasses may override it.
     */
    override fun fillExtraFields(context: Context, config: Config, session: Session, extraMap: Map<String, String>) {}

    override fun marshall(out: ByteBuffer?): ByteBuffer {
        var out = out
        if (out == null) {
            // Without a caller buffer, one of exactly size() bytes is allocated, so size must
            // match what is written below.
            out = ByteBuffer.allocate(size())
        }
        ProtoUtils.marshall(out, appkey)
        ProtoUtils.marshall(out, ver)
        ProtoUtils.marshall(out, from)
        ProtoUtils.marshall(out, guid)
        ProtoUtils.marshall(out, sys)
        ProtoUtils.marshall(out, hdid)
        ProtoUtils.marshall(out, uid)
        ProtoUtils.marshall(out, alpha)
        // The map sits between alpha and netType, and unmarshall reads it back at the same
        // position.
        ProtoUtils.marshall(out, eventMap, String::class.java)
        // netType is written as a single raw byte, which is the literal 1 in size().
        out.put(netType)
        ProtoUtils.marshall(out, countryCode)
        ProtoUtils.marshall(out, model)
        ProtoUtils.marshall(out, osVersion)
        return out
    }

    override fun size(): Int {
        // Sums each field's encoded size in marshall order, with 1 for the netType byte.
        return ProtoUtils.calcMarshallSize(appkey) + ProtoUtils.calcMarshallSize(ver) + ProtoUtils.calcMarshallSize(from) + ProtoUtils.calcMarshallSize(guid) + ProtoUtils.calcMarshallSize(
            sys
        ) + ProtoUtils.calcMarshallSize(hdid) + ProtoUtils.calcMarshallSize(uid) + ProtoUtils.calcMarshallSize(alpha) + ProtoUtils.calcMarshallSize(
            eventMap
        ) + 1 + ProtoUtils.calcMarshallSize(countryCode) + ProtoUtils.calcMarshallSize(model) + ProtoUtils.calcMarshallSize(osVersion)
    }

    override fun toString(): String {
        return "BasicEvent(appkey='$appkey', ver='$ver', from='$from', guid='$guid', sys='$sys', hdid='$hdid', uid='$uid', alpha='$alpha', netType=$netType, countryCode='$countryCode', model='$model', osVersion='$osVersion', eventMap=$eventMap)"
    }

    @Throws(InvalidProtocolData::class)
    override fun unmarshall(buffer: ByteBuffer?) {
        var buffer = buffer
        try {
            if (buffer == null) {
                buffer = ByteBuffer.allocate(size())
            }
            // Strings are read back as short strings in the order marshall wrote them, so any
            // change to one side must be mirrored in the other.
            appkey = ProtoUtils.unMarshallShortString(buffer)
            ver = ProtoUtils.unMarshallShortString(buffer)
            from = ProtoUtils.unMarshallShortString(buffer)
            guid = ProtoUtils.unMarshallShortString(buffer)
            sys = ProtoUtils.unMarshallShortString(buffer)
            hdid = ProtoUtils.unMarshallShortString(buffer)
            uid = ProtoUtils.unMarshallShortString(buffer)
            alpha = ProtoUtils.unMarshallShortString(buffer)
            ProtoUtils.unMarshall(buffer, eventMap, String::class.java, String::class.java)
            netType = buffer.get()
            countryCode = ProtoUtils.unMarshallShortString(buffer)
            model = ProtoUtils.unMarshallShortString(buffer)
            osVersion = ProtoUtils.unMarshallShortString(buffer)
        } catch (e: BufferUnderflowException) {
            // A buffer that ends early surfaces as InvalidProtocolData instead of
            // BufferUnderflowException.
            throw InvalidProtocolData(e)
        }
    }
}

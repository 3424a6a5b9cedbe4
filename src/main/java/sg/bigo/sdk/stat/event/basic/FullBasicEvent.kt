/*
 * Extends BasicEvent with a set of string device and app fields. fillNecessaryFields fills them
 * from DataPackHelper and NetworkUtil, and fillExtraFields adds the session id and the advertising
 * id extra. marshall, unmarshall and size each walk the same 24 entries in the same order, with
 * the string map second to last. Any field added or moved must change in all three, or encoded
 * data will not decode and buffers will be sized wrongly. HeadBasicEvent appends its own fields
 * after these.
 */
package sg.bigo.sdk.stat.event.basic

import android.content.Context

import java.nio.BufferUnderflowException
import java.nio.ByteBuffer

import sg.bigo.sdk.stat.Session
import sg.bigo.sdk.stat.config.Config
import sg.bigo.sdk.stat.packer.DataPackHelper
import sg.bigo.sdk.stat.util.NetworkUtil
import sg.bigo.svcapi.proto.InvalidProtocolData
import sg.bigo.svcapi.proto.ProtoHelper

abstract class FullBasicEvent : BasicEvent() {
    /**
     * Every string field here defaults to "" and is written with marshallShortString, so an unset
     * field still takes a slot in the encoding.
     */
    var time: String = ""

    var imei = ""

    var mac = ""

    var net = ""

    var sjp = ""

    var sjm = ""

    var mbos = ""

    var mbl = ""

    var sr = ""

    var ntm = ""

    var aid = ""

    /**
     * Session id
     */
    var sessionid = ""

    /**
     * Not set by fillNecessaryFields or fillExtraFields, so it is encoded as "" unless assigned
     * from outside this class.
     */
    var opid = ""

    var deviceid = ""

    /**
     * The superclass runs first. sessionid is then taken from the given Session, and the
     * advertising id goes into the extras under the "googleadid" key rather than into a fixed
     * field.
     */
    override fun fillExtraFields(
        context: Context,
        config: Config,
        session: Session,
        extraMap: Map<String, String>
    ) {
        super.fillExtraFields(context, config, session, extraMap)
        sessionid = session.getSessionId()

        // Put advertising id as extra
        addExtra(
            key = GOOGLE_ADID,
            value = config.infoProvider.advertisingId
        )
    }

    /**
     * Fills inherited fields (appkey, uid, ver, guid, model, from, hdid and others) as well as
     * this class's own. guid comes from generateUuid, so each call gives the event a fresh value.
     */
    override fun fillNecessaryFields(context: Context, config: Config) {
        appkey = DataPackHelper.getAppKey(config)
        uid = DataPackHelper.getUserIdentifier(config)
        ver = DataPackHelper.getVersionCode(context).toString()
        guid = DataPackHelper.generateUuid()
        time = DataPackHelper.getCurrentTimeSeconds()
        sjp = DataPackHelper.getManufacturer()
        sjm = DataPackHelper.getDeviceModel()
        mbos = DataPackHelper.getAndroidVersion()
        mbl = DataPackHelper.getLocaleString()
        sr = DataPackHelper.getScreenResolution(context)
        ntm = DataPackHelper.getSimOperatorCode(context)
        aid = DataPackHelper.getAndroidId(context)
        deviceid = DataPackHelper.getDeviceId(config, context)
        // Holds the same device model value as sjm; both come from getDeviceModel.
        model = DataPackHelper.getDeviceModel()
        osVersion = DataPackHelper.getOsRelease()
        from = DataPackHelper.getAppChannel(config)
        sys = DataPackHelper.getOsType(config)
        imei = DataPackHelper.getImei(config)
        mac = DataPackHelper.getMacAddress(config)
        hdid = DataPackHelper.getHdid(config)
        alpha = DataPackHelper.getDebugFlag(config).toString()
        countryCode = DataPackHelper.getCountryCode(config)
        // getNetworkType is called twice: net keeps the result as decimal text, while netType
        // keeps it as a byte.
        net = NetworkUtil.getNetworkType(context).toString()
        netType = NetworkUtil.getNetworkType(context).toByte()
    }

    /**
     * Writes the fields in fixed order into the given buffer, or into a new one sized by size()
     * when none is passed. The buffer is returned without flip, positioned after the last field.
     */
    override fun marshall(buffer: ByteBuffer?): ByteBuffer {
        val buf = buffer ?: ByteBuffer.allocate(size())
        ProtoHelper.marshallShortString(buf, time)
        ProtoHelper.marshallShortString(buf, appkey) // 3
        ProtoHelper.marshallShortString(buf, ver)
        ProtoHelper.marshallShortString(buf, from)
        ProtoHelper.marshallShortString(buf, guid)   // 6
        ProtoHelper.marshallShortString(buf, imei)
        ProtoHelper.marshallShortString(buf, mac)
        ProtoHelper.marshallShortString(buf, net)    // 9
        ProtoHelper.marshallShortString(buf, sys) //// 10
        ProtoHelper.marshallShortString(buf, sjp) // 11
        ProtoHelper.marshallShortString(buf, sjm)
        ProtoHelper.marshallShortString(buf, mbos)   // 13
        ProtoHelper.marshallShortString(buf, mbl)
        ProtoHelper.marshallShortString(buf, sr)     // 15
        ProtoHelper.marshallShortString(buf, ntm)
        ProtoHelper.marshallShortString(buf, aid)    // 17
        ProtoHelper.marshallShortString(buf, sessionid)
        ProtoHelper.marshallShortString(buf, opid)   // 19
        ProtoHelper.marshallShortString(buf, hdid)
        ProtoHelper.marshallShortString(buf, deviceid) // 21
        ProtoHelper.marshallShortString(buf, uid)
        ProtoHelper.marshallShortString(buf, alpha)   // 23
        ProtoHelper.marshallStringMap(buf, eventMap, String::class.java) // 24
        ProtoHelper.marshallShortString(buf, countryCode) // 25
        return buf
    }

    /**
     * Reads the fields back in exactly the order marshall writes them, overwriting current values.
     * eventMap is filled in place.
     */
    override fun unmarshall(buffer: ByteBuffer?) {
        try {
            val buf = buffer ?: ByteBuffer.allocate(size())
            time = ProtoHelper.unMarshallShortString(buf)
            appkey = ProtoHelper.unMarshallShortString(buf) // 3
            ver = ProtoHelper.unMarshallShortString(buf)
            from = ProtoHelper.unMarshallShortString(buf)
            guid = ProtoHelper.unMarshallShortString(buf) // 6
            imei = ProtoHelper.unMarshallShortString(buf)
            mac = ProtoHelper.unMarshallShortString(buf)
            net = ProtoHelper.unMarshallShortString(buf) // 9
            sys = ProtoHelper.unMarshallShortString(buf) //// 10
            sjp = ProtoHelper.unMarshallShortString(buf) // 11
            sjm = ProtoHelper.unMarshallShortString(buf)
            mbos = ProtoHelper.unMarshallShortString(buf) // 13
            mbl = ProtoHelper.unMarshallShortString(buf)
            sr = ProtoHelper.unMarshallShortString(buf) // 15
            ntm = ProtoHelper.unMarshallShortString(buf)
            aid = ProtoHelper.unMarshallShortString(buf) // 17
            sessionid = ProtoHelper.unMarshallShortString(buf)
            opid = ProtoHelper.unMarshallShortString(buf) // 19
            hdid = ProtoHelper.unMarshallShortString(buf)
            deviceid = ProtoHelper.unMarshallShortString(buf) // 21
            uid = ProtoHelper.unMarshallShortString(buf)
            alpha = ProtoHelper.unMarshallShortString(buf) // 23
            ProtoHelper.unmarshallStringMap(buf, eventMap, String::class.java, String::class.java) // 24
            countryCode = ProtoHelper.unMarshallShortString(buf) // 25
        } catch (e: BufferUnderflowException) {
            throw InvalidProtocolData(e)
        }
    }

    /**
     * data size of the model, including data sizes of its fields.
     */
    override fun size(): Int {
        // Sums the encoded sizes of the same entries marshall writes, so a buffer allocated from
        // this value fits them exactly. HeadBasicEvent adds its own bytes to this total.
        return ProtoHelper.sizeOfShortString(time) +
            ProtoHelper.sizeOfShortString(appkey) + // 3
            ProtoHelper.sizeOfShortString(ver) +
            ProtoHelper.sizeOfShortString(from) +
            ProtoHelper.sizeOfShortString(guid) + //6
            ProtoHelper.sizeOfShortString(imei) + // 7
            ProtoHelper.sizeOfShortString(mac) +
            ProtoHelper.sizeOfShortString(net) + // 9
            ProtoHelper.sizeOfShortString(sys) + //10
            ProtoHelper.sizeOfShortString(sjp) + // 11
            ProtoHelper.sizeOfShortString(sjm) + // 12
            ProtoHelper.sizeOfShortString(mbos) + // 13
            ProtoHelper.sizeOfShortString(mbl) +
            ProtoHelper.sizeOfShortString(sr) + // 15
            ProtoHelper.sizeOfShortString(ntm) +
            ProtoHelper.sizeOfShortString(aid) + // 17
            ProtoHelper.sizeOfShortString(sessionid) +
            ProtoHelper.sizeOfShortString(opid) + //   19
            ProtoHelper.sizeOfShortString(hdid) +
            ProtoHelper.sizeOfShortString(deviceid) + //   21
            ProtoHelper.sizeOfShortString(uid) +
            ProtoHelper.sizeOfShortString(alpha) + //   23
            ProtoHelper.sizeOfStringMap(eventMap) +
            ProtoHelper.sizeOfShortString(countryCode) //   25
    }

    /**
     * Lists only this class's own fields plus uri(); the inherited ones appear through
     * super.toString().
     */
    override fun toString(): String {
        return "FullBasicEvent(uri=${uri()}, time='$time', imei='$imei', mac='$mac', net='$net', sjp='$sjp', sjm='$sjm', mbos='$mbos', mbl='$mbl', sr='$sr', ntm='$ntm', aid='$aid', sessionid='$sessionid', opid='$opid', deviceid='$deviceid')Super=${super.toString()}"
    }

    companion object {
        /**
         * Key used for the advertising id entry in the extras map.
         */
        private const val GOOGLE_ADID = "googleadid"
    }
}

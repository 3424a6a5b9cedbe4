/*
 * Adds advertising ids and a string reserve map to the common header, and encodes it all in a
 * fixed binary order. fillNecessaryFields fills the header and ids from Config, while
 * fillExtraFields only copies the session id. marshall, size and unmarshall must cover the same
 * fields in the same order, or a packed header will not read back. Fields after the event list are
 * read only while bytes remain, so payloads that end early still parse.
 */
package sg.bigo.sdk.stat.event.common

import android.content.Context
import sg.bigo.sdk.stat.Session
import sg.bigo.sdk.stat.config.Config
import sg.bigo.svcapi.proto.InvalidProtocolData
import sg.bigo.svcapi.proto.ProtoUtils
import java.nio.BufferUnderflowException
import java.nio.ByteBuffer

class DefaultCommonEvent(private val uri: Int) : CommonEvent() {
    var gaid: String? = null

    /**
     * The codec writes and reads this field, but neither fill method sets it, so it stays null
     * unless assigned elsewhere.
     */
    var idfa: String? = null

    var appsflyerId: String? = null

    /**
     * The map starts empty and is reused. Fills only add or overwrite keys and never remove any,
     * so entries from earlier fills stay in place.
     */
    var reserve = HashMap<String, String>()

    /**
     * Ignores config and extraMap and takes only the session id, so the header's session_id
     * matches the session object passed in.
     */
    override fun fillExtraFields(context: Context, config: Config, session: Session, extraMap: Map<String, String>) {
        this.session_id = session.getSessionId()
    }

    override fun fillNecessaryFields(context: Context, config: Config) {
        super.fillNecessaryFields(context, config)
        gaid = config.infoProvider.advertisingId
        appsflyerId = config.infoProvider.appsflyerId
        val map = config.reserveMap
        if (null != map) {
            for (entry in map.entries) {
                // Null values become the text "NULL", so the map holds only non-null strings. For
                // example, a key "k" mapped to null is stored as "k" -> "NULL".
                reserve[entry.key] = entry.value ?: "NULL"
            }
        }
    }

    override fun uri(): Int {
        return uri
    }

    override fun marshall(buffer: ByteBuffer?): ByteBuffer? {
        // When no buffer is given, one of exactly size() bytes is allocated, so size() must count
        // every field written below.
        val out = buffer ?: ByteBuffer.allocate(size())
        // The write order is the wire format: the uid int, strings up to resolution, the dpi int,
        // more strings, the event list, one debug byte, then gaid, idfa, appsflyerId and the
        // reserve map. unmarshall reads in this same order.
        out.putInt(uid)
        ProtoUtils.marshallString(out, deviceId)
        ProtoUtils.marshallString(out, os)
        ProtoUtils.marshallString(out, os_version)
        ProtoUtils.marshallString(out, imei)
        ProtoUtils.marshallString(out, imsi)
        ProtoUtils.marshallString(out, client_version)
        ProtoUtils.marshallString(out, session_id)
        ProtoUtils.marshallString(out, tz)
        ProtoUtils.marshallString(out, locale)
        ProtoUtils.marshallString(out, country)
        ProtoUtils.marshallString(out, resolution)
        out.putInt(dpi)
        ProtoUtils.marshallString(out, isp)
        ProtoUtils.marshallString(out, channel)
        ProtoUtils.marshallString(out, model)
        ProtoUtils.marshallString(out, vendor)
        ProtoUtils.marshallString(out, sdk_version)
        ProtoUtils.marshallString(out, appkey)
        ProtoUtils.marshallString(out, guid)
        ProtoUtils.marshallString(out, hdid)
        ProtoUtils.marshallString(out, mac)
        ProtoUtils.marshallList(out, events, InnerEvent::class.java)
        // debug is the first field that readers treat as optional. Any new field must be appended
        // after the reserve map to keep older payloads readable.
        out.put(debug)
        ProtoUtils.marshallString(out, gaid)
        ProtoUtils.marshallString(out, idfa)
        ProtoUtils.marshallString(out, appsflyerId)
        ProtoUtils.marshallMap(out, reserve, String::class.java)
        return out
    }

    @Throws(InvalidProtocolData::class)
    override fun unmarshall(buffer: ByteBuffer?) {
        try {
            val input = buffer ?: ByteBuffer.allocate(size())
            // Any read past the end throws BufferUnderflowException, which is caught below and
            // rethrown as InvalidProtocolData.
            uid = input.int
            deviceId = ProtoUtils.unmarshallString(input)
            os = ProtoUtils.unmarshallString(input)
            os_version = ProtoUtils.unmarshallString(input)
            imei = ProtoUtils.unmarshallString(input)
            imsi = ProtoUtils.unmarshallString(input)
            client_version = ProtoUtils.unmarshallString(input)
            session_id = ProtoUtils.unmarshallString(input)
            tz = ProtoUtils.unmarshallString(input)
            locale = ProtoUtils.unmarshallString(input)
            country = ProtoUtils.unmarshallString(input)
            resolution = ProtoUtils.unmarshallString(input)
            dpi = input.int
            isp = ProtoUtils.unmarshallString(input)
            channel = ProtoUtils.unmarshallString(input)
            model = ProtoUtils.unmarshallString(input)
            vendor = ProtoUtils.unmarshallString(input)
            sdk_version = ProtoUtils.unmarshallString(input)
            appkey = ProtoUtils.unmarshallString(input)
            guid = ProtoUtils.unmarshallString(input)
            hdid = ProtoUtils.unmarshallString(input)
            mac = ProtoUtils.unmarshallString(input)
            ProtoUtils.unmarshallList(input, events, InnerEvent::class.java)
            // Each trailing group is read only if bytes remain. gaid and idfa share one check, so
            // a payload that ends right after debug leaves them, appsflyerId and reserve
            // unchanged.
            if (input.hasRemaining()) {
                debug = input.get()
            }
            if (input.hasRemaining()) {
                gaid = ProtoUtils.unmarshallString(input)
                idfa = ProtoUtils.unmarshallString(input)
            }
            if (input.hasRemaining()) {
                appsflyerId = ProtoUtils.unmarshallString(input)
            }
            if (input.hasRemaining()) {
                ProtoUtils.unmarshallMap(input, reserve, String::class.java, String::class.java)
            }
        } catch (e: BufferUnderflowException) {
            throw InvalidProtocolData(e)
        }

    }

    /**
     * Each string is counted through calcStringSize, the two ints as 4 bytes each and debug as 1
     * byte. The sum runs in a different order than marshall writes, but the total is the same.
     */
    override fun size(): Int {
        return (4 + ProtoUtils.calcStringSize(deviceId)
                + ProtoUtils.calcStringSize(os)
                + ProtoUtils.calcStringSize(os_version)
                + ProtoUtils.calcStringSize(imei)
                + ProtoUtils.calcStringSize(imsi)
                + ProtoUtils.calcStringSize(client_version)
                + ProtoUtils.calcStringSize(session_id)
                + ProtoUtils.calcStringSize(tz) + ProtoUtils.calcStringSize(locale)
                + ProtoUtils.calcStringSize(country)
                + ProtoUtils.calcStringSize(resolution)
                + 4
                + ProtoUtils.calcStringSize(isp)
                + ProtoUtils.calcStringSize(channel)
                + ProtoUtils.calcStringSize(model)
                + ProtoUtils.calcStringSize(vendor)
                + ProtoUtils.calcStringSize(sdk_version)
                + ProtoUtils.calcStringSize(appkey)
                + ProtoUtils.calcStringSize(guid)
                + ProtoUtils.calcStringSize(hdid)
                + ProtoUtils.calcStringSize(mac)
                + ProtoUtils.calcListSize(events)

                //增加 gaid,idfa,appsflyerId,reserve 之后的字段
                // gaid
                + ProtoUtils.calcStringSize(gaid)
                // idfa
                + ProtoUtils.calcStringSize(idfa)
                // debug
                + 1
                // appsflyerId
                + ProtoUtils.calcStringSize(appsflyerId)
                // reserve
                + ProtoUtils.calcMapSize(reserve))
    }

    override fun toString(): String {
        return "DefaultCommonEvent(uri=$uri, gaid=$gaid, idfa=$idfa, appsflyerId=$appsflyerId, reserve=$reserve, super=${super.toString()})"
    }
}

/*
 * Defines one common statistics header type and its ProtoUtils encoding. It holds the shared
 * device and app fields plus advertising id, idfa, viewer gender, market source, login state and
 * appsflyer id. marshall writes the fields in a fixed order, size must report exactly the bytes
 * marshall writes, and unmarshall reads them back in that same order. Fields after the event list
 * are read only while bytes remain, so a shorter payload still decodes and the trailing fields
 * keep their prior values.
 */
package sg.bigo.sdk.blivestat.info.eventstat.common;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import sg.bigo.sdk.blivestat.info.BigoCommonEvent;
import sg.bigo.sdk.blivestat.state.StateCodes;
import sg.bigo.svcapi.proto.InvalidProtocolData;
import sg.bigo.svcapi.proto.ProtoUtils;

/**
 * 通用信息定义
 */

public class LikeCommonStats extends AbstractCommonStats {
    /**
     * CommonStatsFiller.setGaid fills this field from the app info's advertising id.
     */
    public String gaid;
    /**
     * CommonStatsFiller does not assign idfa, so it is marshalled with whatever value it already
     * holds.
     */
    public String idfa;
    public String viewer_gender;
    public String market_source;
    /**
     * CommonStatsFiller.fillUserState may exchange this value with the UserIdentity seed before
     * encoding.
     */
    public int login_state;
    public String appsflyerId;

    /**
     * This write order is the wire format. unmarshall reads the same sequence and size counts the
     * same entries, so moving or adding a field means changing all three methods together.
     */
    @Override
    public ByteBuffer marshall(ByteBuffer out) {

        out.putInt(uid);
        ProtoUtils.putString(out, deviceId);
        ProtoUtils.putString(out, os);
        ProtoUtils.putString(out, os_version);
        ProtoUtils.putString(out, imei);
        ProtoUtils.putString(out, imsi);
        ProtoUtils.putString(out, client_version);
        ProtoUtils.putString(out, session_id);
        ProtoUtils.putString(out, tz);
        ProtoUtils.putString(out, locale);
        ProtoUtils.putString(out, country);
        ProtoUtils.putString(out, resolution);
        out.putInt(dpi);
        ProtoUtils.putString(out, isp);
        ProtoUtils.putString(out, channel);
        ProtoUtils.putString(out, model);
        ProtoUtils.putString(out, vendor);
        ProtoUtils.putString(out, sdk_version);
        ProtoUtils.putString(out, appkey);
        ProtoUtils.putString(out, guid);
        ProtoUtils.putString(out, hdid);
        ProtoUtils.putString(out, mac);
        ProtoUtils.putList(out, events, BigoCommonEvent.class);
        // debug goes out as a single raw byte. It matches the 1 added after sizeOfList in size.
        out.put(debug);
        ProtoUtils.putString(out, gaid);
        ProtoUtils.putString(out, idfa);
        ProtoUtils.putString(out, viewer_gender);
        ProtoUtils.putString(out, market_source);
        out.putInt(login_state);
        ProtoUtils.putString(out, appsflyerId);
        return out;
    }

    @Override
    public int size() {
        // The literal 4s count the three ints uid, dpi and login_state, and the 1 counts debug.
        // Apart from the helper terms, the fixed part is 4 + 4 + 1 + 4 = 13 bytes. Every string
        // and the event list are sized by the ProtoUtils helpers that match the put calls in
        // marshall.
        return 4 + ProtoUtils.sizeOfString(deviceId) +
                ProtoUtils.sizeOfString(os) +
                ProtoUtils.sizeOfString(os_version) +
                ProtoUtils.sizeOfString(imei) +
                ProtoUtils.sizeOfString(imsi) +
                ProtoUtils.sizeOfString(client_version) +
                ProtoUtils.sizeOfString(session_id) +
                ProtoUtils.sizeOfString(tz) +
                ProtoUtils.sizeOfString(locale) +
                ProtoUtils.sizeOfString(country) +
                ProtoUtils.sizeOfString(resolution) +
                4 + ProtoUtils.sizeOfString(isp) +
                ProtoUtils.sizeOfString(channel) +
                ProtoUtils.sizeOfString(model) +
                ProtoUtils.sizeOfString(vendor) +
                ProtoUtils.sizeOfString(sdk_version) +
                ProtoUtils.sizeOfString(appkey) +
                ProtoUtils.sizeOfString(guid) +
                ProtoUtils.sizeOfString(hdid) +
                ProtoUtils.sizeOfString(mac) +
                ProtoUtils.sizeOfList(events) + 1 +
                ProtoUtils.sizeOfString(gaid) +
                ProtoUtils.sizeOfString(idfa) +
                ProtoUtils.sizeOfString(viewer_gender) +
                ProtoUtils.sizeOfString(market_source) +
                4 +
                ProtoUtils.sizeOfString(appsflyerId);

    }

    /**
     * Renders every field for logging; events print through the list's own toString.
     */
    @Override
    public String toString() {
        return "LikeCommonStats {" +
                "uid='" + uid + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", os='" + os + '\'' +
                ", os_version='" + os_version + '\'' +
                ", imei='" + imei + '\'' +
                ", imsi='" + imsi + '\'' +
                ", client_version='" + client_version + '\'' +
                ", session_id='" + session_id + '\'' +
                ", tz=" + tz +
                ", locale='" + locale + '\'' +
                ", country='" + country + '\'' +
                ", resolution='" + resolution + '\'' +
                ", dpi=" + dpi +
                ", isp='" + isp + '\'' +
                ", channel='" + channel + '\'' +
                ", model='" + model + '\'' +
                ", vendor='" + vendor + '\'' +
                ", sdk_version='" + sdk_version + '\'' +
                ", appkey='" + appkey + '\'' +
                ", guid='" + guid + '\'' +
                ", hdid='" + hdid + '\'' +
                ", mac='" + mac + '\'' +
                ", events=" + events + '\'' +
                ", debug=" + debug + '\'' +
                ", gaid=" + gaid + '\'' +
                ", idfa=" + idfa + '\'' +
                ", viewer_gender = " + viewer_gender + '\'' +
                ", market_source = " + market_source + '\'' +
                ", login_state = " + login_state + '\'' +
                ", appsflyerId = " + appsflyerId +
                '}';
    }

    @Override
    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {

        // Any read past the end of the buffer is rethrown as InvalidProtocolData, for example a
        // payload that ends after gaid but before idfa.
        try {

            uid = in.getInt();
            deviceId = ProtoUtils.getString(in);
            os = ProtoUtils.getString(in);
            os_version = ProtoUtils.getString(in);
            imei = ProtoUtils.getString(in);
            imsi = ProtoUtils.getString(in);
            client_version = ProtoUtils.getString(in);
            session_id = ProtoUtils.getString(in);
            tz = ProtoUtils.getString(in);
            locale = ProtoUtils.getString(in);
            country = ProtoUtils.getString(in);
            resolution = ProtoUtils.getString(in);
            dpi = in.getInt();
            isp = ProtoUtils.getString(in);
            channel = ProtoUtils.getString(in);
            model = ProtoUtils.getString(in);
            vendor = ProtoUtils.getString(in);
            sdk_version = ProtoUtils.getString(in);
            appkey = ProtoUtils.getString(in);
            guid = ProtoUtils.getString(in);
            hdid = ProtoUtils.getString(in);
            mac = ProtoUtils.getString(in);
            ProtoUtils.getList(in, events, BigoCommonEvent.class);
            // The tail is read in four optional groups, each guarded by hasRemaining: debug; gaid
            // with idfa; viewer_gender, market_source and login_state; then appsflyerId. A group
            // that starts is read whole, so a buffer that holds only part of a group throws.
            if (in.hasRemaining()) {
                debug = in.get();
            }
            if (in.hasRemaining()) {
                gaid = ProtoUtils.getString(in);
                idfa = ProtoUtils.getString(in);
            }
            if (in.hasRemaining()) {
                viewer_gender = ProtoUtils.getString(in);
                market_source = ProtoUtils.getString(in);
                login_state = in.getInt();
            }

            if (in.hasRemaining()) {
                appsflyerId = ProtoUtils.getString(in);
            }
        } catch (BufferUnderflowException e) {
            throw new InvalidProtocolData(e);
        }
    }

    /**
     * EventStatsEncoder passes this uri to ProtoUtils.encodeWithUri when this type is the header
     * being encoded.
     */
    @Override
    public int uri() {
        return StateCodes.flushKey;
    }
}

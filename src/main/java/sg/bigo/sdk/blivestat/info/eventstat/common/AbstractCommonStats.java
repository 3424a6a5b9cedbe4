package sg.bigo.sdk.blivestat.info.eventstat.common;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import sg.bigo.sdk.blivestat.info.BigoCommonEvent;
import sg.bigo.sdk.blivestat.state.StateCodes;
import sg.bigo.svcapi.proto.InvalidProtocolData;
import sg.bigo.svcapi.proto.Marshallable;
import sg.bigo.svcapi.proto.ProtoUtils;

/**
 * The header shared by every common-stats message, in wire order up to debug; subclasses append
 * their own fields after it.
 */
public abstract class AbstractCommonStats implements Marshallable {
    public int uid;
    public String deviceId;
    public String os;
    public String os_version;
    public String imei;
    public String imsi;
    public String client_version;
    public String session_id;
    public String tz;
    public String locale;
    public String country;
    public String resolution;
    public int dpi;
    public String isp;
    public String channel;
    public String model;
    public String vendor;
    public String sdk_version;
    public String appkey;
    public String guid;
    public String hdid;
    public String mac;
    public List<BigoCommonEvent> events = new ArrayList<>();
    public byte debug;

    /**
     * Apps that key users by user id and then 64-bit uid (see UserIdentity.getIdentityKey) get the
     * message that carries both; every other app key gets BigoCommonStats.
     */
    public static AbstractCommonStats getInstance(int appKey) {
        switch (appKey) {
            case 62:
            case 77:
            case 82:
            case 86:
            case 93:
                return new IndigoCommonStats();
            default:
                return new BigoCommonStats();
        }
    }

    @Override
    public ByteBuffer marshall(ByteBuffer out) {
        out.putInt(uid);
        for (String s : new String[]{deviceId, os, os_version, imei, imsi, client_version, session_id, tz, locale, country, resolution}) {
            ProtoUtils.putString(out, s);
        }
        out.putInt(dpi);
        for (String s : new String[]{isp, channel, model, vendor, sdk_version, appkey, guid, hdid, mac}) {
            ProtoUtils.putString(out, s);
        }
        ProtoUtils.putList(out, events, BigoCommonEvent.class);
        out.put(debug);
        return out;
    }

    @Override
    public int size() {
        int size = 4 + 4 + ProtoUtils.sizeOfList(events) + 1;
        for (String s : new String[]{deviceId, os, os_version, imei, imsi, client_version, session_id, tz, locale, country,
                resolution, isp, channel, model, vendor, sdk_version, appkey, guid, hdid, mac}) {
            size += ProtoUtils.sizeOfString(s);
        }
        return size;
    }

    @Override
    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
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
            debug = in.get();
        } catch (BufferUnderflowException e) {
            throw new InvalidProtocolData(e);
        }
    }

    public int uri() {
        return StateCodes.flushKey;
    }
}

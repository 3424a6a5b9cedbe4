/*
 * Extended statistics record that replaces the BaseStaticsInfo wire layout with its own: time,
 * then the shared identifiers interleaved with device and session strings, then eventMap. It
 * leaves netType, countryCode, model and osVersion out of the stream, so subclasses that need
 * countryCode append it after calling super.marshall. marshall, size and unmarshall go through the
 * same twenty-two strings plus eventMap in the same order. toString calls uri(), so each subclass
 * shows its own code.
 */
package sg.bigo.sdk.blivestat.info.basestat.proto;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import sg.bigo.svcapi.proto.InvalidProtocolData;
import sg.bigo.svcapi.proto.ProtoUtils;

public class StaticsInfo extends BaseStaticsInfo {
    private static final long serialVersionUID = 7764709510413947500L;
    /**
     * Every field added here is written as a ProtoUtils string; time here is also a string, not a
     * number.
     */
    public String aid;
    public String deviceid;
    public String imei;
    public String mac;
    public String mbl;
    public String mbos;
    public String net;
    public String ntm;
    public String opid;
    public String sessionid;
    public String sjm;
    public String sjp;
    public String sr;
    public String time;

    @Override // sg.bigo.sdk.blivestat.info.basestat.proto.BaseStaticsInfo, sg.bigo.svcapi.proto.Marshallable
    public ByteBuffer marshall(ByteBuffer out) {
        ProtoUtils.marshall(out, this.time);
        ProtoUtils.marshall(out, this.appkey);
        ProtoUtils.marshall(out, this.ver);
        ProtoUtils.marshall(out, this.from);
        ProtoUtils.marshall(out, this.guid);
        ProtoUtils.marshall(out, this.imei);
        ProtoUtils.marshall(out, this.mac);
        ProtoUtils.marshall(out, this.net);
        ProtoUtils.marshall(out, this.sys);
        ProtoUtils.marshall(out, this.sjp);
        ProtoUtils.marshall(out, this.sjm);
        ProtoUtils.marshall(out, this.mbos);
        ProtoUtils.marshall(out, this.mbl);
        ProtoUtils.marshall(out, this.sr);
        ProtoUtils.marshall(out, this.ntm);
        ProtoUtils.marshall(out, this.aid);
        ProtoUtils.marshall(out, this.sessionid);
        ProtoUtils.marshall(out, this.opid);
        ProtoUtils.marshall(out, this.hdid);
        ProtoUtils.marshall(out, this.deviceid);
        ProtoUtils.marshall(out, this.uid);
        ProtoUtils.marshall(out, this.alpha);
        ProtoUtils.marshall(out, this.eventMap, String.class);
        return out;
    }

    @Override // sg.bigo.sdk.blivestat.info.basestat.proto.BaseStaticsInfo, sg.bigo.svcapi.proto.Marshallable
    public int size() {
        // Mirrors marshall term for term with no fixed-size part, because every field here is
        // either a string or the map.
        return ProtoUtils.calcMarshallSize(this.time) + ProtoUtils.calcMarshallSize(this.appkey) + ProtoUtils.calcMarshallSize(this.ver) + ProtoUtils.calcMarshallSize(this.from) + ProtoUtils.calcMarshallSize(this.guid) + ProtoUtils.calcMarshallSize(this.imei) + ProtoUtils.calcMarshallSize(this.mac) + ProtoUtils.calcMarshallSize(this.net) + ProtoUtils.calcMarshallSize(this.sys) + ProtoUtils.calcMarshallSize(this.sjp) + ProtoUtils.calcMarshallSize(this.sjm) + ProtoUtils.calcMarshallSize(this.mbos) + ProtoUtils.calcMarshallSize(this.mbl) + ProtoUtils.calcMarshallSize(this.sr) + ProtoUtils.calcMarshallSize(this.ntm) + ProtoUtils.calcMarshallSize(this.aid) + ProtoUtils.calcMarshallSize(this.sessionid) + ProtoUtils.calcMarshallSize(this.opid) + ProtoUtils.calcMarshallSize(this.hdid) + ProtoUtils.calcMarshallSize(this.deviceid) + ProtoUtils.calcMarshallSize(this.uid) + ProtoUtils.calcMarshallSize(this.alpha) + ProtoUtils.calcMarshallSize(this.eventMap);
    }

    @Override // sg.bigo.sdk.blivestat.info.basestat.proto.BaseStaticsInfo
    public String toString() {
        // uri() dispatches on the runtime class, so a BigoLogin prints its own key while a plain
        // StaticsInfo prints 0.
        return "StaticsInfo{time='" + this.time + "', appkey='" + this.appkey + "', ver='" + this.ver + "', from='" + this.from + "', guid='" + this.guid + "', imei='" + this.imei + "', mac='" + this.mac + "', net='" + this.net + "', sys='" + this.sys + "', sjp='" + this.sjp + "', sjm='" + this.sjm + "', mbos='" + this.mbos + "', mbl='" + this.mbl + "', sr='" + this.sr + "', ntm='" + this.ntm + "', aid='" + this.aid + "', sessionid='" + this.sessionid + "', opid='" + this.opid + "', hdid='" + this.hdid + "', deviceid='" + this.deviceid + "', uid='" + this.uid + "', alpha='" + this.alpha + "', eventMap=" + this.eventMap + ",uri:" + uri() + '}';
    }

    @Override // sg.bigo.sdk.blivestat.info.basestat.proto.BaseStaticsInfo, sg.bigo.svcapi.proto.Marshallable
    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        // Reads in exactly the marshall order; netType, countryCode, model and osVersion are not
        // read, so they keep whatever values they had.
        try {
            this.time = ProtoUtils.unMarshallShortString(in);
            this.appkey = ProtoUtils.unMarshallShortString(in);
            this.ver = ProtoUtils.unMarshallShortString(in);
            this.from = ProtoUtils.unMarshallShortString(in);
            this.guid = ProtoUtils.unMarshallShortString(in);
            this.imei = ProtoUtils.unMarshallShortString(in);
            this.mac = ProtoUtils.unMarshallShortString(in);
            this.net = ProtoUtils.unMarshallShortString(in);
            this.sys = ProtoUtils.unMarshallShortString(in);
            this.sjp = ProtoUtils.unMarshallShortString(in);
            this.sjm = ProtoUtils.unMarshallShortString(in);
            this.mbos = ProtoUtils.unMarshallShortString(in);
            this.mbl = ProtoUtils.unMarshallShortString(in);
            this.sr = ProtoUtils.unMarshallShortString(in);
            this.ntm = ProtoUtils.unMarshallShortString(in);
            this.aid = ProtoUtils.unMarshallShortString(in);
            this.sessionid = ProtoUtils.unMarshallShortString(in);
            this.opid = ProtoUtils.unMarshallShortString(in);
            this.hdid = ProtoUtils.unMarshallShortString(in);
            this.deviceid = ProtoUtils.unMarshallShortString(in);
            this.uid = ProtoUtils.unMarshallShortString(in);
            this.alpha = ProtoUtils.unMarshallShortString(in);
            // eventMap is filled in place, as in the parent.
            ProtoUtils.unMarshall(in, this.eventMap, String.class, String.class);
        } catch (BufferUnderflowException e) {
            throw new InvalidProtocolData(e);
        }
    }

    @Override // sg.bigo.sdk.blivestat.info.basestat.proto.BaseStaticsInfo
    public int uri() {
        return 0;
    }
}

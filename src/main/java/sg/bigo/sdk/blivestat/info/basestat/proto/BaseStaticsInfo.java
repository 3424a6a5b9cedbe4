/*
 * Base record of app and device identifiers that serializes to a ByteBuffer with ProtoUtils in a
 * fixed order: eight strings, then eventMap, the netType byte, and finally countryCode, model and
 * osVersion. marshall, size and unmarshall list the fields in the same order. Subclasses in this
 * package reach eventMap directly and override all three methods. Being Serializable, it keeps a
 * fixed serialVersionUID.
 */
package sg.bigo.sdk.blivestat.info.basestat.proto;

import java.io.Serializable;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import sg.bigo.svcapi.proto.InvalidProtocolData;
import sg.bigo.svcapi.proto.ProtoUtils;

public class BaseStaticsInfo implements StaticsInfoProto, Serializable {
    private static final long serialVersionUID = 7809043098568245983L;
    public String alpha;
    public String appkey;
    public String countryCode;
    public String from;
    public String guid;
    public String hdid;
    public String model;
    public byte netType;
    public String osVersion;

    public String sys;
    public String uid;
    public String ver;
    /**
     * Package-private so that subclasses in this package can write and read it; putEventMap is the
     * public way to add entries.
     */
    Map<String, String> eventMap = new HashMap();

    @Override // sg.bigo.svcapi.proto.Marshallable
    public ByteBuffer marshall(ByteBuffer out) {
        ProtoUtils.marshall(out, this.appkey);
        ProtoUtils.marshall(out, this.ver);
        ProtoUtils.marshall(out, this.from);
        ProtoUtils.marshall(out, this.guid);
        ProtoUtils.marshall(out, this.sys);
        ProtoUtils.marshall(out, this.hdid);
        ProtoUtils.marshall(out, this.uid);
        ProtoUtils.marshall(out, this.alpha);
        ProtoUtils.marshall(out, this.eventMap, String.class);
        out.put(this.netType);
        ProtoUtils.marshall(out, this.countryCode);
        ProtoUtils.marshall(out, this.model);
        ProtoUtils.marshall(out, this.osVersion);
        return out;
    }

    public void putEventMap(String key, String value) {
        // Entries added through this method never carry a null value; null becomes the empty
        // string.
        if (value == null) {
            value = "";
        }
        this.eventMap.put(key, value);
    }

    @Override // sg.bigo.svcapi.proto.Marshallable
    public int size() {
        // The + 1 is the single netType byte, and every other term is the ProtoUtils size of the
        // matching field. Adding a field means adding it here and in both marshall and unmarshall,
        // at the same position.
        return ProtoUtils.calcMarshallSize(this.appkey) + ProtoUtils.calcMarshallSize(this.ver) + ProtoUtils.calcMarshallSize(this.from) + ProtoUtils.calcMarshallSize(this.guid) + ProtoUtils.calcMarshallSize(this.sys) + ProtoUtils.calcMarshallSize(this.hdid) + ProtoUtils.calcMarshallSize(this.uid) + ProtoUtils.calcMarshallSize(this.alpha) + ProtoUtils.calcMarshallSize(this.eventMap) + 1 + ProtoUtils.calcMarshallSize(this.countryCode) + ProtoUtils.calcMarshallSize(this.model) + ProtoUtils.calcMarshallSize(this.osVersion);
    }

    @Override // java.lang.Object
    public String toString() {
        return "BaseStaticsInfo{appkey='" + this.appkey + "', ver='" + this.ver + "', from='" + this.from + "', guid='" + this.guid + "', sys='" + this.sys + "', hdid='" + this.hdid + "', uid='" + this.uid + "', alpha='" + this.alpha + "', eventMap=" + this.eventMap + ", netType=" + ((int) this.netType) + ", countryCode='" + this.countryCode + "', model='" + this.model + "', osVersion='" + this.osVersion + "'}";
    }

    @Override // sg.bigo.svcapi.proto.Marshallable
    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        try {
            this.appkey = ProtoUtils.unMarshallShortString(in);
            this.ver = ProtoUtils.unMarshallShortString(in);
            this.from = ProtoUtils.unMarshallShortString(in);
            this.guid = ProtoUtils.unMarshallShortString(in);
            this.sys = ProtoUtils.unMarshallShortString(in);
            this.hdid = ProtoUtils.unMarshallShortString(in);
            this.uid = ProtoUtils.unMarshallShortString(in);
            this.alpha = ProtoUtils.unMarshallShortString(in);
            // Decoded entries go into the existing eventMap instance rather than into a new map.
            ProtoUtils.unMarshall(in, this.eventMap, String.class, String.class);
            this.netType = in.get();
            this.countryCode = ProtoUtils.unMarshallShortString(in);
            this.model = ProtoUtils.unMarshallShortString(in);
            this.osVersion = ProtoUtils.unMarshallShortString(in);
        } catch (BufferUnderflowException e) {
            throw new InvalidProtocolData(e);
        }
    }

    public int uri() {
        return 0;
    }
}

/*
 * Holds one generic statistics event (id, string-map payload, time, coordinates, network name and
 * extra log entries) and writes it to or reads it from a ByteBuffer through ProtoUtils. fillInfo
 * stamps runtime values from the clock, the context and the ConfigProvider before the event is
 * sent. marshall, size and unmarshall must keep the same field order: three longs, then net,
 * log_extra, event_id and event_info.
 */
package sg.bigo.sdk.blivestat.info;

import android.content.Context;

import java.io.Serializable;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import sg.bigo.sdk.blivestat.ad.ConfigProvider;
import sg.bigo.sdk.blivestat.device.DeviceInfo;
import sg.bigo.sdk.blivestat.info.basestat.proto.StaticsInfoProto;
import sg.bigo.svcapi.proto.InvalidProtocolData;
import sg.bigo.svcapi.proto.ProtoUtils;

public class BigoCommonEvent implements StaticsInfoProto, Serializable {
    public String event_id;
    public Map<String, String> event_info;
    public long lat;
    public long lng;
    public Map<String, String> log_extra;
    public String net;
    public long recordTime;
    public long time;

    /**
     * Every new event starts with log_extra holding "initialize" set to "false"; unmarshall
     * replaces this map with the decoded one.
     */
    public BigoCommonEvent() {
        Map<String, String> map = new HashMap<>();
        this.log_extra = map;
        map.put("initialize", "false");
    }

    public void fillInfo(Context context, ConfigProvider provider) {
        // An adjusted timestamp of 0 counts as unset, so the wall clock is used instead.
        // recordTime always takes the wall clock and is not part of what marshall writes.
        if (provider == null || provider.getAppInfo().getAdjustedTs() == 0) {
            this.time = System.currentTimeMillis();
        } else {
            this.time = provider.getAppInfo().getAdjustedTs();
        }
        this.recordTime = System.currentTimeMillis();
        // Without a context, net keeps its previous value.
        if (context != null) {
            this.net = DeviceInfo.getNetworkName(DeviceInfo.getNetworkType(context));
        }
        // Coordinates are copied only when a provider exists; otherwise lng and lat keep their
        // current values.
        if (provider != null) {
            this.lng = provider.getAppInfo().getLongitude();
            this.lat = provider.getAppInfo().getLatitude();
        }
    }

    @Override // sg.bigo.svcapi.proto.Marshallable
    public ByteBuffer marshall(ByteBuffer out) {
        out.putLong(this.time);
        out.putLong(this.lng);
        out.putLong(this.lat);
        ProtoUtils.marshall(out, this.net);
        ProtoUtils.marshall(out, this.log_extra, String.class);
        ProtoUtils.marshall(out, this.event_id);
        ProtoUtils.marshall(out, this.event_info, String.class);
        return out;
    }

    @Override // sg.bigo.svcapi.proto.Marshallable
    public int size() {
        // The constant 24 covers the three 8-byte longs time, lng and lat; the other terms match
        // the variable-length fields that marshall writes.
        return ProtoUtils.calcMarshallSize(this.log_extra) + ProtoUtils.calcMarshallSize(this.event_id) + ProtoUtils.calcMarshallSize(this.event_info) + 24 + ProtoUtils.calcMarshallSize(this.net);
    }

    public String toString() {
        return "BigoCommonEvent{time='" + this.time + "', lng='" + this.lng + "', lat='" + this.lat + "', net='" + this.net + "', log_extra=" + this.log_extra + ", event_id='" + this.event_id + "', event_info=" + this.event_info + '}';
    }

    @Override // sg.bigo.svcapi.proto.Marshallable
    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        // Fields are read in marshall order. A buffer that ends early surfaces as
        // InvalidProtocolData, and fields read before that point keep their new values.
        try {
            this.time = in.getLong();
            this.lng = in.getLong();
            this.lat = in.getLong();
            this.net = ProtoUtils.unMarshallShortString(in);
            Map<String, String> logExtra = new HashMap<>();
            this.log_extra = logExtra;
            ProtoUtils.unMarshall(in, logExtra, String.class, String.class);
            this.event_id = ProtoUtils.unMarshallShortString(in);
            Map<String, String> eventInfo = new HashMap<>();
            this.event_info = eventInfo;
            ProtoUtils.unMarshall(in, eventInfo, String.class, String.class);
        } catch (BufferUnderflowException e) {
            throw new InvalidProtocolData(e);
        }
    }

    public int uri() {
        return 268801;
    }
}

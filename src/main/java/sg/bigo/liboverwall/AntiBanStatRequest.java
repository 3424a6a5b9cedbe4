package sg.bigo.liboverwall;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sg.bigo.svcapi.ProtoMessage;
import sg.bigo.svcapi.proto.InvalidProtocolData;
import sg.bigo.svcapi.proto.ProtoUtils;

/**
 * Stat report with two encodings: a binary form for StatSender and JSON for HTTP upload. JSON keys
 * differ from field names, e.g. clientIp is sent as "rip", timestamp as "ts" and timeZone as "tz".
 */
public class AntiBanStatRequest implements ProtoMessage {

    public String clientIp; // 客户端ip
    public String uid; // 用户id
    public String deviceId; // 设备id
    public int seqId; // 请求序列号
    public String appKey;
    public String clientVersion; // 客户端版本
    public String sessionId; // session id
    public String os; // 系统
    public String osVersion; // os版本
    public String sdkVersion; // sdk版本
    public String model; // 设备型号
    public String vendor; // 设备品牌
    public String resolution; // 分辨率 宽_高
    public String dpi; // 每英寸像素点数
    public String timeZone; // 时区
    public String locale;
    public String country;
    public String isp; // 互联网接入商
    public String net; // 网络类型
    public long lat;
    public long lng;
    public long timestamp;

    public int overwallVersion;

    public Map<String, INetChanStatEntity> stats = new HashMap<>();
    public Map<String, String> extras = new HashMap<>();

    /**
     * Returns null if any put throws JSONException; toJsonString turns that into "". org.json
     * drops a key whose value is null, so null string fields are absent rather than sent as null.
     */
    public static JSONObject toJson(AntiBanStatRequest self) {
        JSONObject result = new JSONObject();
        try {
            result.put("appkey", self.appKey);
            result.put("client_version", self.clientVersion);
            result.put("country", self.country);
            result.put("deviceid", self.deviceId);
            result.put("dpi", self.dpi);
            JSONObject extraJson = new JSONObject();
            for (Map.Entry<String, String> entry : self.extras.entrySet()) {
                extraJson.put(entry.getKey(), entry.getValue());
            }
            result.put("extras", extraJson);
            result.put("isp", self.isp);
            result.put("lat", self.lat);
            result.put("lng", self.lng);
            result.put("locale", self.locale);
            result.put("model", self.model);
            result.put("net", self.net);
            result.put("os", self.os);
            result.put("os_version", self.osVersion);
            result.put("overwall_ver", self.overwallVersion);
            result.put("resolution", self.resolution);
            result.put("rip", self.clientIp);
            result.put("sdk_version", self.sdkVersion);
            result.put("seqid", self.seqId);
            result.put("session_id", self.sessionId);
            JSONObject statJson = new JSONObject();
            for (Map.Entry<String, INetChanStatEntity> entry : self.stats.entrySet()) {
                String name = entry.getKey();
                INetChanStatEntity entity = entry.getValue();
                // Each entity goes under its map key, which reportStats sets to the channel name.
                statJson.put(name, INetChanStatEntity.toJSONObject(entry.getValue()));
            }
            result.put("stats", statJson);
            result.put("ts", self.timestamp);
            result.put("tz", self.timeZone);
            result.put("uid", self.uid);
            result.put("vendor", self.vendor);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    @Override
    public ByteBuffer marshall(ByteBuffer out) {
        ProtoUtils.writeString(out, clientIp);
        ProtoUtils.writeString(out, uid);
        ProtoUtils.writeString(out, deviceId);
        out.putInt(seqId);
        ProtoUtils.writeString(out, appKey);
        ProtoUtils.writeString(out, clientVersion);
        ProtoUtils.writeString(out, sessionId);
        ProtoUtils.writeString(out, os);
        ProtoUtils.writeString(out, osVersion);
        ProtoUtils.writeString(out, sdkVersion);
        ProtoUtils.writeString(out, model);
        ProtoUtils.writeString(out, vendor);
        ProtoUtils.writeString(out, resolution);
        ProtoUtils.writeString(out, dpi);
        ProtoUtils.writeString(out, timeZone);
        ProtoUtils.writeString(out, locale);
        ProtoUtils.writeString(out, country);
        ProtoUtils.writeString(out, isp);
        ProtoUtils.writeString(out, net);
        out.putLong(lat);
        out.putLong(lng);
        out.putLong(timestamp);
        out.putInt(overwallVersion);
        ProtoUtils.writeMap(out, stats, INetChanStatEntity.class);
        ProtoUtils.writeMap(out, extras, String.class);

        return out;
    }

    @Override
    public int size() {
        // The 32 bytes are the fixed-width fields: seqId 4 + lat, lng and timestamp 8 each +
        // overwallVersion 4. Update this sum whenever marshall gains a field.
        return 32 + ProtoUtils.sizeOfString(clientIp) + ProtoUtils.sizeOfString(uid)
                + ProtoUtils.sizeOfString(deviceId) + ProtoUtils.sizeOfString(appKey)
                + ProtoUtils.sizeOfString(clientVersion) + ProtoUtils.sizeOfString(sessionId)
                + ProtoUtils.sizeOfString(os) + ProtoUtils.sizeOfString(osVersion)
                + ProtoUtils.sizeOfString(sdkVersion) + ProtoUtils.sizeOfString(model)
                + ProtoUtils.sizeOfString(vendor) + ProtoUtils.sizeOfString(resolution)
                + ProtoUtils.sizeOfString(dpi) + ProtoUtils.sizeOfString(timeZone)
                + ProtoUtils.sizeOfString(locale) + ProtoUtils.sizeOfString(country)
                + ProtoUtils.sizeOfString(isp) + ProtoUtils.sizeOfString(net)
                + ProtoUtils.sizeOfMap(stats) + ProtoUtils.sizeOfMap(extras);
    }

    @Override
    public String toString() {
        return "PCS_AntiBanStatReq{" +
                "rip=" + clientIp +
                ",uid=" + uid +
                ",deviceid=" + deviceId +
                ",seqid=" + seqId +
                ",appkey=" + appKey +
                ",client_version=" + clientVersion +
                ",session_id=" + sessionId +
                ",os=" + os +
                ",os_version=" + osVersion +
                ",sdk_version=" + sdkVersion +
                ",model=" + model +
                ",vendor=" + vendor +
                ",resolution=" + resolution +
                ",dpi=" + dpi +
                ",tz=" + timeZone +
                ",locale=" + locale +
                ",country=" + country +
                ",isp=" + isp +
                ",net=" + net +
                ",lat=" + lat +
                ",lng=" + lng +
                ",ts=" + timestamp +
                ",overwall_ver=" + overwallVersion +
                ",stats=" + stats +
                ",extras=" + extras +
                "}";
    }

    @Override
    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        try {
            clientIp = ProtoUtils.readString(in);
            uid = ProtoUtils.readString(in);
            deviceId = ProtoUtils.readString(in);
            seqId = in.getInt();
            appKey = ProtoUtils.readString(in);
            clientVersion = ProtoUtils.readString(in);
            sessionId = ProtoUtils.readString(in);
            os = ProtoUtils.readString(in);
            osVersion = ProtoUtils.readString(in);
            sdkVersion = ProtoUtils.readString(in);
            model = ProtoUtils.readString(in);
            vendor = ProtoUtils.readString(in);
            resolution = ProtoUtils.readString(in);
            dpi = ProtoUtils.readString(in);
            timeZone = ProtoUtils.readString(in);
            locale = ProtoUtils.readString(in);
            country = ProtoUtils.readString(in);
            isp = ProtoUtils.readString(in);
            net = ProtoUtils.readString(in);
            lat = in.getLong();
            lng = in.getLong();
            timestamp = in.getLong();
            overwallVersion = in.getInt();
            // Entries are read into the existing map instances.
            ProtoUtils.readMap(in, stats, String.class, INetChanStatEntity.class);
            ProtoUtils.readMap(in, extras, String.class, String.class);
        } catch (BufferUnderflowException e) {
            throw new InvalidProtocolData(e);
        }
    }

    public String toJsonString() {
        JSONObject jsonRequest = AntiBanStatRequest.toJson(this);
        if (jsonRequest == null) {
            return "";
        }

        return jsonRequest.toString();
    }

    @Override
    public int getSeqId() {
        return seqId;
    }

    @Override
    public void setSeqId(int seqId) {
        this.seqId = seqId;
    }

    @Override
    public int uri() {
        // Type id for this message; AntiBanStatResponse uses 0xBFB01.
        return 0xBFA01;
    }
}

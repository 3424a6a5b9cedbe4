package sg.bigo.sdk.blivestat.info.eventstat.common;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import sg.bigo.svcapi.proto.InvalidProtocolData;
import sg.bigo.svcapi.proto.ProtoUtils;

/**
 * The header, then appsflyerId, the reserve map of header params and the 64-bit uid.
 */
public class CupidCommonStats extends AbstractCommonStats {
    public String appsflyerId;
    public Map<String, String> reserve = new HashMap<>();
    public long uid64;

    @Override
    public ByteBuffer marshall(ByteBuffer out) {
        super.marshall(out);
        ProtoUtils.putString(out, appsflyerId);
        ProtoUtils.marshall(out, reserve, String.class);
        return out.putLong(uid64);
    }

    @Override
    public int size() {
        return super.size() + ProtoUtils.sizeOfString(appsflyerId) + ProtoUtils.calcMarshallSize(reserve) + 8;
    }

    @Override
    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        super.unmarshall(in);
        try {
            appsflyerId = ProtoUtils.getString(in);
            ProtoUtils.unMarshall(in, reserve, String.class, String.class);
            uid64 = in.getLong();
        } catch (BufferUnderflowException e) {
            throw new InvalidProtocolData(e);
        }
    }
}

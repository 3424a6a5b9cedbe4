package sg.bigo.sdk.blivestat.info.eventstat.common;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import sg.bigo.svcapi.proto.InvalidProtocolData;
import sg.bigo.svcapi.proto.ProtoUtils;

/**
 * The header, then gaid, appsflyerId and the reserve map of header params.
 */
public class BigoCommonStats extends AbstractCommonStats {
    public String gaid;
    public String appsflyerId;
    public Map<String, String> reserve = new HashMap<>();

    @Override
    public ByteBuffer marshall(ByteBuffer out) {
        super.marshall(out);
        ProtoUtils.putString(out, gaid);
        ProtoUtils.putString(out, appsflyerId);
        ProtoUtils.marshall(out, reserve, String.class);
        return out;
    }

    @Override
    public int size() {
        return super.size() + ProtoUtils.sizeOfString(gaid) + ProtoUtils.sizeOfString(appsflyerId)
                + ProtoUtils.calcMarshallSize(reserve);
    }

    @Override
    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        super.unmarshall(in);
        try {
            gaid = ProtoUtils.getString(in);
            appsflyerId = ProtoUtils.getString(in);
            ProtoUtils.unMarshall(in, reserve, String.class, String.class);
        } catch (BufferUnderflowException e) {
            throw new InvalidProtocolData(e);
        }
    }
}

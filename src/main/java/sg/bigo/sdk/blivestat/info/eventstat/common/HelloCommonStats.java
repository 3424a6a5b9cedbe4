package sg.bigo.sdk.blivestat.info.eventstat.common;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import sg.bigo.svcapi.proto.InvalidProtocolData;
import sg.bigo.svcapi.proto.ProtoUtils;

/**
 * The header, then the province.
 */
public class HelloCommonStats extends AbstractCommonStats {
    public String province;

    @Override
    public ByteBuffer marshall(ByteBuffer out) {
        super.marshall(out);
        ProtoUtils.putString(out, province);
        return out;
    }

    @Override
    public int size() {
        return super.size() + ProtoUtils.sizeOfString(province);
    }

    @Override
    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        super.unmarshall(in);
        try {
            province = ProtoUtils.getString(in);
        } catch (BufferUnderflowException e) {
            throw new InvalidProtocolData(e);
        }
    }
}

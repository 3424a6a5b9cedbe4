package sg.bigo.sdk.blivestat.info.eventstat.common;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import sg.bigo.svcapi.proto.InvalidProtocolData;

/**
 * The BigoCommonStats layout with the 64-bit uid appended.
 */
public class BayernCommonStats extends BigoCommonStats {
    public long uid64;

    @Override
    public ByteBuffer marshall(ByteBuffer out) {
        return super.marshall(out).putLong(uid64);
    }

    @Override
    public int size() {
        return super.size() + 8;
    }

    @Override
    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        super.unmarshall(in);
        try {
            uid64 = in.getLong();
        } catch (BufferUnderflowException e) {
            throw new InvalidProtocolData(e);
        }
    }
}

package sg.bigo.sdk.blivestat.info.eventstat.common;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import sg.bigo.svcapi.proto.InvalidProtocolData;
import sg.bigo.svcapi.proto.ProtoUtils;

/**
 * The header, then gaid, the user's id, type, link type and country codes, the 64-bit uid and the
 * abExtra map (AB flags, "__bg__", "abi").
 */
public class IndigoCommonStats extends AbstractCommonStats {
    public String gaid;
    public String userId;
    public String userType;
    public String linkType;
    public String accountCountryCode;
    public String simCountryCode;
    public long uid64;
    public Map<String, String> abExtra = new HashMap<>();

    @Override
    public ByteBuffer marshall(ByteBuffer out) {
        super.marshall(out);
        for (String s : new String[]{gaid, userId, userType, linkType, accountCountryCode, simCountryCode}) {
            ProtoUtils.putString(out, s);
        }
        out.putLong(uid64);
        ProtoUtils.marshall(out, abExtra, String.class);
        return out;
    }

    @Override
    public int size() {
        int size = super.size() + 8 + ProtoUtils.calcMarshallSize(abExtra);
        for (String s : new String[]{gaid, userId, userType, linkType, accountCountryCode, simCountryCode}) {
            size += ProtoUtils.sizeOfString(s);
        }
        return size;
    }

    @Override
    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        super.unmarshall(in);
        try {
            gaid = ProtoUtils.getString(in);
            userId = ProtoUtils.getString(in);
            userType = ProtoUtils.getString(in);
            linkType = ProtoUtils.getString(in);
            accountCountryCode = ProtoUtils.getString(in);
            simCountryCode = ProtoUtils.getString(in);
            uid64 = in.getLong();
            ProtoUtils.unMarshall(in, abExtra, String.class, String.class);
        } catch (BufferUnderflowException e) {
            throw new InvalidProtocolData(e);
        }
    }
}

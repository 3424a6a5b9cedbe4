/*
 * Encodes a login request field by field: fixed-width ints, shorts, a long and a byte, then name,
 * token and cookie through ProtoUtils, three more fixed fields, three device strings, and mode
 * last. size() mirrors this exact layout, so any change to marshall must also change size().
 * Decoding is unsupported, and seq is carried through getSeq and setSeq.
 */
package sg.bigo.bigowebsocket.linkdwrapper.i;

import java.nio.ByteBuffer;

import sg.bigo.svcapi.ProtoMessage;
import sg.bigo.svcapi.proto.InvalidProtocolData;
import sg.bigo.svcapi.proto.ProtoUtils;

public class LoginRequest implements ProtoMessage {
    public int seq;
    public int appId;
    public int platform;
    public short version = 1;
    public int mode = 1;
    public short clientType;
    public int clientVersion;
    public long uid;
    public byte flags;
    public String name;
    public byte[] token;
    public String cookie;
    public int reserved;
    public short extra;
    public int sessionId;

    public String deviceId;
    public String deviceModel;
    public String deviceBrand;

    
    @Override
    public ByteBuffer marshall(ByteBuffer buff) {
        buff.putInt(seq);
        buff.putInt(appId);
        buff.putInt(platform);
        buff.putShort(version);
        buff.putShort(clientType);
        buff.putInt(clientVersion);
        buff.putLong(uid);
        buff.put(flags);
        ProtoUtils.putString(buff, name);
        ProtoUtils.putBytes(buff, token);
        ProtoUtils.putString(buff, cookie);
        buff.putInt(reserved);
        buff.putShort(extra);
        buff.putInt(sessionId);
        ProtoUtils.putString(buff, deviceId);
        ProtoUtils.putString(buff, deviceModel);
        ProtoUtils.putString(buff, deviceBrand);

        // mode is written after the device strings, not with the other fixed fields, and size()
        // counts it as the final 4.
        buff.putInt(mode);
        return buff;
    }

    /**
     * The 29 breaks down as 4+4+4+2+2+4+8+1 for seq, appId, platform, version, clientType,
     * clientVersion, uid and flags. The literals 4, 2 and 4 after cookie are reserved, extra and
     * sessionId, and the last 4 is mode.
     */
    @Override
    public int size() {
        // 29 = fixed fields from seq through flags
        return ProtoUtils.sizeOfString(name) + 29 + ProtoUtils.sizeOfBytes(token)
                + ProtoUtils.sizeOfString(cookie) + 4 + 2 + 4 + ProtoUtils.sizeOfString(deviceId) + ProtoUtils.sizeOfString(deviceModel) + ProtoUtils.sizeOfString(deviceBrand) + 4;
    }

    @Override
    public void unmarshall(ByteBuffer vBuffer) throws InvalidProtocolData {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getSeq() {
        return seq;
    }

    @Override
    public int uri() {
        return 0x7D199;
    }


    @Override
    public void setSeq(int seq) {
        this.seq = seq;
    }
}
